package com.belranex.issonlive

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.res.Resources
import android.os.Build
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listeners.OptionsToggleListener
import orbit.Tle
import util.Prefs
import util.NtpClock

class ISSOnLiveApplication : Application() {

    companion object {
        lateinit var prefs: Prefs
        lateinit var issTLE : Tle

        fun getPreferences() = prefs
        fun prefs() = prefs
        fun getSatellite() = issTLE
    }

    override fun onCreate() {
        super.onCreate()

        //creating notification channel（重要度をデフォルトに）
        if (Build.VERSION.SDK_INT >= 26) {
            val name = getString(R.string.notifications_channel_name)
            val description = getString(R.string.notifications_channel_description)
            val channel = NotificationChannel("ISSNotificationChannel", name, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = description
            // 通知マネージャにチャンネル作成を依頼
            val notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        //SharedPreferenceの準備
        prefs = Prefs(applicationContext)
        OptionsToggleListener.applyTheme(prefs.getString("NIGHTDAY_THEME", "Auto"))

        //TimeUtil設定
        val res = applicationContext.resources
        // Android 12 and later no longer have config_ntpServer: the app's own setting stands in.
        val id = Resources.getSystem().getIdentifier("config_ntpServer", "string", "android")
        NtpClock.ntpServer = res.getString(if (id != 0) id else R.string.ntp_server)

        //起動ブロック
        GlobalScope.launch(Dispatchers.IO) {
            startupBlock()
        }
    }

    /** Start-up work, off the main thread: the clock's time sync. */
    fun startupBlock() {
        NtpClock.getInstance(this)
    }
}
