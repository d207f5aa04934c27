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
import com.belranex.issonlive.components.ISSAlarmManager
import data.TleLoader
import helpers.EventsRepository
import listeners.OptionsToggleListener
import orbit.Tle
import tracking.UserLocationManager
import util.Prefs
import util.NtpClock

class ISSOnLiveApplication : Application() {

    companion object {
        lateinit var prefs: Prefs
        /** The ISS's element set: a built-in one until startupBlock() has loaded one. */
        var issTLE = Tle("ISS (ZARYA)",
            "1 25544U 98067A   26335.51829861  .00013602  00000+0  24583-3 0  9995",
            "2 25544  51.6325  11.9307 0004896 283.1165  76.9402 15.49655123586994")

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
        TleLoader.url = res.getString(R.string.url_tle)
        EventsRepository.url = res.getString(R.string.url_events)

        //起動ブロック
        GlobalScope.launch(Dispatchers.IO) {
            startupBlock()
        }
    }

    /**
     * Start-up work, off the main thread: the clock's time sync, the TLE (downloaded, else the
     * stored one), the user's location for the passes, and the next alarm, set again when a fix
     * comes later.
     */
    fun startupBlock() {
        NtpClock.getInstance(this)
        (TleLoader.load(false) ?: TleLoader.load(true))?.let { issTLE = it }
        UserLocationManager.requestUserLocation(this) { GlobalScope.launch(Dispatchers.IO) { ISSAlarmManager.scheduleAlarm(this@ISSOnLiveApplication) } }
    }
}
