/*
 * Feeds data-only RemoteMessages into a MyFirebaseMessagingService set up by Robolectric. It
 * checks that the message text is posted as notification 114, that quiet hours keep it out or
 * silent, and that flag keys land in the shared prefs. Firebase is initialised before each test,
 * ahead of creating the service.
 */
package com.belranex.issonlive.services

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.belranex.issonlive.ISSOnLiveApplication.Companion.prefs
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before fun firebase() { FirebaseApp.initializeApp(app) }

    /**
     * Every pair goes into the Bundle as a string, so it arrives as message data. Each call sets
     * up a new service instance.
     */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test fun aMessagePostsTheEventNotification() {
        receive("message" to "Spacewalk at 12:00 UTC")
        val posted = notifications.getNotification(114)
        assertEquals("Spacewalk at 12:00 UTC", posted.extras.getString(NotificationCompat.EXTRA_TEXT))
    }

    /** Quiet hours around now: nothing, unless NOTIFY_NO_SOUND asks for a silent notification. */
    @Test fun quietHoursKeepTheMessageSilentOrOut() {
        // From an hour before now to an hour after, modulo 24. At 0 this gives 23 to 1, so the
        // current time always lies inside the window.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        prefs.putBoolean("DND", true)
        prefs.putInt("DND_FROM_HOUR", (hour + 23) % 24)
        prefs.putInt("DND_UNTIL_HOUR", (hour + 1) % 24)
        receive("message" to "Docking")
        assertNull(notifications.getNotification(114))
        prefs.putBoolean("NOTIFY_NO_SOUND", true)
        receive("message" to "Docking")
        // With NOTIFY_NO_SOUND the same message is posted, marked silent by FLAG_ONLY_ALERT_ONCE.
        assertTrue(notifications.getNotification(114).flags and Notification.FLAG_ONLY_ALERT_ONCE != 0)
    }

    @Test fun flagsSetTheEventsBadgeAndTheRatingTry() {
        // Both flags arrive without any message text. Each is expected to set its boolean pref to
        // true.
        receive("showEvents" to "1", "tryRate" to "1")
        assertTrue(prefs.getBoolean("EVENTS_BADGE", false))
        assertTrue(prefs.getBoolean("SHARED_TRY_RATE", false))
    }
}
