package com.belranex.issonlive.components

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.services.AutoStart
import com.google.firebase.FirebaseApp
import data.TleLoader
import orbit.ISS
import orbit.fixClock
import orbit.ms
import orbit.setUserLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** How far ahead of the device clock the alarm rings, compared with [utc] - 5 min on the app's clock [now]. */
fun assertAlarmAt(context: Context, now: String, utc: String) {
    val ahead = context.getSystemService(AlarmManager::class.java)!!.nextAlarmClock!!.triggerTime - System.currentTimeMillis()
    assertEquals(ms("2026-12-16T${utc}Z") - 300_000 - ms("2026-12-16T${now}Z"), ahead.toDouble(), 5000.0)
}

/**
 * Madrid, 2026-12-16 12:00 UTC: sunset 12:49:13, sunrise 13:25:01, sunset 14:22:08, day pass
 * 15:45:54, night 17:20:59 and 18:59:22, day pass 20:37:48 (orbit/OrbitFixtures.kt).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ISSAlarmManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = app.getSystemService(AlarmManager::class.java)!!

    @Before fun setUp() {
        ISSOnLiveApplication.issTLE = ISS
        setUserLocation(app, 40.4168f, -3.7038f)
    }

    @After fun tearDown() {
        fixClock(null)
        setUserLocation(app, null, null)
    }

    private fun assertAlarmAt(now: String, utc: String) = assertAlarmAt(app, now, utc)

    @Test fun theAlarmRingsFiveMinutesBeforeTheNextEnabledEvent() {
        fixClock("2026-12-16T12:00:00Z")
        ISSAlarmManager.scheduleAlarm(app)
        assertAlarmAt("12:00:00", "15:45:54")          // sunrise and sunset are off unless set
        ISSOnLiveApplication.prefs.putBoolean("ALARM_SUNSET", true)
        ISSAlarmManager.scheduleAlarm(app)
        assertAlarmAt("12:00:00", "12:49:13")
    }

    /** In a process that the alarm started, where nothing has looked the user's location up yet. */
    @Test fun firingPostsTheDueEventAndSetsTheNext() {
        setUserLocation(app, null, null)
        ISSOnLiveApplication.prefs.edit().putBoolean("LOCATION_MANUAL", true)
            .putFloat("LOCATION_LATITUDE", 40.4168f).putFloat("LOCATION_LONGITUDE", -3.7038f).apply()
        ring("15:41:00", R.string.notification_alarm_title_pass)
        assertAlarmAt("15:41:00", "17:20:59")
    }

    /** The alarm rings at [now] (loading the served TLE) and posts [title]; then the next alarm is set. */
    private fun ring(now: String, title: Int) {
        feeds.FeedServer.start()
        TleLoader.url = app.getString(R.string.url_tle)
        val manager = app.getSystemService(NotificationManager::class.java)!!
        val notifications = shadowOf(manager)
        manager.cancelAll()
        val before = alarms.nextAlarmClock?.triggerTime
        fixClock("2026-12-16T${now}Z")
        ISSAlarmManager().onReceive(app, Intent(app, ISSAlarmManager::class.java))
        val end = System.currentTimeMillis() + 20000
        while ((notifications.getNotification(112) == null || alarms.nextAlarmClock?.triggerTime ?: before == before) && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(app.getString(title), notifications.getNotification(112).extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    /** With one kind on, each ring sets the alarm for the next of its kind, the calendar's eighth event too. */
    @Test fun eachKindAloneRingsOneAlarmAfterAnother() {
        ISSOnLiveApplication.prefs.edit().putBoolean("ALARM_SUNSET", true)
            .putBoolean("ALARM_SIGHTING_NIGHT", false).putBoolean("ALARM_SIGHTING_DAY", false).apply()
        ring("12:44:13", R.string.notification_alarm_title_sunset)
        assertAlarmAt("12:44:13", "14:22:08")
        ISSOnLiveApplication.prefs.edit().putBoolean("ALARM_SUNSET", false).putBoolean("ALARM_SIGHTING_DAY", true).apply()
        ring("15:40:54", R.string.notification_alarm_title_pass)
        assertAlarmAt("15:40:54", "20:37:48")
    }

    @Test fun bootSetsTheAlarmAgainFromTheStoredSet() {
        FirebaseApp.initializeApp(app)
        fixClock("2026-12-16T12:00:00Z")
        ISSOnLiveApplication.prefs.edit().putString("tle0", ISS.name).putString("tle1", ISS.line1).putString("tle2", ISS.line2).apply()
        AutoStart().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertAlarmAt("12:00:00", "15:45:54")
    }
}
