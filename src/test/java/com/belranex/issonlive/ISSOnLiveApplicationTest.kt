/*
 * Robolectric tests of the application's startup. The first test checks what startup prepares: the
 * notification channel's name and description, the Prefs wrapper, and the NTP server. The second
 * test fixes the clock and TLE, grants fine location and runs startupBlock. It then feeds a GPS
 * fix and waits until an alarm clock appears.
 */
package com.belranex.issonlive

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.belranex.issonlive.components.assertAlarmAt
import orbit.ISS
import orbit.fixClock
import orbit.setUserLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.NtpClock

@RunWith(RobolectricTestRunner::class)
class ISSOnLiveApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as ISSOnLiveApplication

    @Test fun startCreatesTheChannelAndTheSettings() {
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("ISSNotificationChannel")
        assertEquals(app.getString(R.string.notifications_channel_name), channel.name)
        assertEquals(app.getString(R.string.notifications_channel_description), channel.description)
        // A value written through prefs and read back through getPreferences shows that both reach
        // the same store.
        ISSOnLiveApplication.prefs.putBoolean("X", true)
        assertTrue(ISSOnLiveApplication.getPreferences().getBoolean("X", false))
        assertEquals(app.getString(R.string.ntp_server), NtpClock.ntpServer)
    }

    /** Madrid, 2026-12-16 12:00 UTC: the day pass of 15:45:54 (orbit/OrbitFixtures.kt). */
    @Test fun startSetsTheAlarmAgainWhenTheFixComesLater() {
        fixClock("2026-12-16T12:00:00Z")
        ISSOnLiveApplication.issTLE = ISS
        setUserLocation(app, null, null)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val alarms = app.getSystemService(AlarmManager::class.java)!!
        app.startupBlock()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4168; longitude = -3.7038; time = System.currentTimeMillis() })
        val end = System.currentTimeMillis() + 20000
        // The single-update listener runs on the main looper, so the loop idles that looper every
        // 50 ms. It stops as soon as an alarm clock is set, or after 20 s of wall time.
        while (alarms.nextAlarmClock == null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertAlarmAt(app, "12:00:00", "15:45:54")
        fixClock(null)
    }
}
