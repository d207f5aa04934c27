/*
 * Checks two things in Notifications: how alarm notifications are posted under the quiet-hours
 * preferences, and how its receiver removes a capture notification together with its image. Alarms
 * are posted with id 112 and read back through the NotificationManager shadow, where
 * FLAG_ONLY_ALERT_ONCE marks a silent one.
 */
package com.belranex.issonlive.components

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.belranex.issonlive.ISSOnLiveApplication.Companion.prefs
import data.IssEvent
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)!!

    private fun alarm() = Notifications.showAlarmNotification(app, "title", "text", IssEvent(IssEvent.EventType.SUNSET, 0), 112)
    /**
     * Throws if nothing was posted under 112, so it is called only where a notification is
     * expected.
     */
    private fun silent() = shadowOf(manager).getNotification(112).flags and Notification.FLAG_ONLY_ALERT_ONCE != 0

    /** Sound outside the quiet hours; inside them, a silent one only with NOTIFY_NO_SOUND. */
    @Test fun quietHoursDecideTheSound() {
        alarm()
        assertFalse(silent())
        manager.cancelAll()
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        prefs.putBoolean("DND", true)
        // The window from hour+1 to hour+2 leaves out the current hour. At 10 it runs 11–12, so
        // the alarm still sounds. At 23 the modulo wraps it to 0–1.
        prefs.putInt("DND_FROM_HOUR", (hour + 1) % 24)
        prefs.putInt("DND_UNTIL_HOUR", (hour + 2) % 24)
        alarm()
        assertFalse(silent())
        manager.cancelAll()
        // From the hour before to the hour after now: at 0 this is 23–1, a window crossing
        // midnight. Now falls inside, so nothing is posted.
        prefs.putInt("DND_FROM_HOUR", (hour + 23) % 24)
        prefs.putInt("DND_UNTIL_HOUR", (hour + 1) % 24)
        alarm()
        assertNull(shadowOf(manager).getNotification(112))
        prefs.putBoolean("NOTIFY_NO_SOUND", true)
        alarm()
        assertTrue(silent())
    }

    @Test fun removingTheCaptureNotificationDeletesItsImage() {
        val image = File(app.filesDir, "capture.png").apply { writeText("x") }
        manager.notify(113, Notification())
        // Only the image path is passed. The receiver must delete that file and cancel
        // notification 113.
        Notifications().onReceive(app, Intent().putExtra("imageFile", image.path))
        assertFalse(image.exists())
        assertNull(shadowOf(manager).getNotification(113))
    }
}
