package com.belranex.issonlive

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.NtpClock

@RunWith(RobolectricTestRunner::class)
class ISSOnLiveApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as ISSOnLiveApplication

    @Test fun startCreatesTheChannelAndTheSettings() {
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("ISSNotificationChannel")
        assertEquals(app.getString(R.string.notifications_channel_name), channel.name)
        assertEquals(app.getString(R.string.notifications_channel_description), channel.description)
        ISSOnLiveApplication.prefs.putBoolean("X", true)
        assertTrue(ISSOnLiveApplication.getPreferences().getBoolean("X", false))
        assertEquals(app.getString(R.string.ntp_server), NtpClock.ntpServer)
    }
}
