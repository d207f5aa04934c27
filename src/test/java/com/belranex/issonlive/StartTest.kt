/*
 * Drives the app's start-up path under Robolectric. The splash is built, and the intent it started
 * is read back from the application shadow. Each target activity is then built by hand from that
 * intent, since Robolectric only records started activities and does not launch them. Tests share
 * state through ISSOnLiveApplication.prefs, so a later splash() in the same test sees what the
 * intro stored.
 */
package com.belranex.issonlive

import android.Manifest
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import data.IssEvent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication().also { FirebaseApp.initializeApp(it) } // the host's part

    /**
     * Runs the splash through setup and returns the intent it handed on. nextStartedActivity
     * removes that intent from the queue, so each call returns only what was started since the
     * previous read.
     */
    private fun splash(intent: Intent = Intent(app, SplashActivity::class.java)): Intent {
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * Keys the intro's touchable buttons by their labels, so a slide's buttons are reached as
     * "Next", "Done" or "Skip". getValue throws if the current slide lacks that label.
     */
    private fun buttons(intro: AppIntroActivity) =
        intro.window.decorView.touchables.filterIsInstance<Button>().associateBy { it.text.toString() }

    @Test fun firstRunShowsTheIntroThenDoneOpensMain() {
        val started = splash()
        assertEquals(AppIntroActivity::class.java.name, started.component!!.className)
        val intro = Robolectric.buildActivity(AppIntroActivity::class.java, started).setup().get()
        val titles = mutableListOf<String>()
        // Three slides: Next on the first two and Done on the third. Each pass reads the title
        // from the first child of the one fragment shown.
        repeat(3) {
            val page = intro.supportFragmentManager.fragments.single().requireView() as ViewGroup
            titles += (page.getChildAt(0) as TextView).text.toString()
            buttons(intro).getValue(if (it < 2) "Next" else "Done").performClick()
        }
        assertEquals(listOf(R.string.intro_step1_title, R.string.intro_step2_title, R.string.intro_step3_title).map(app::getString), titles)
        // leaving the third slide asks for the location, then Done goes on whatever the answer
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            shadowOf(intro).lastRequestedPermission.requestedPermissions)
        // Empty result arrays are what Android delivers for a cancelled request, so this stands
        // for the user giving no answer at all.
        intro.onRequestPermissionsResult(1, emptyArray(), IntArray(0))
        assertTrue(ISSOnLiveApplication.prefs.getBoolean("WELLCOME", false))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(intro.isFinishing)
    }

    @Test fun skipStoresTheIntroAsSeenAndLaterRunsOpenMain() {
        val intro = Robolectric.buildActivity(AppIntroActivity::class.java, splash()).setup().get()
        buttons(intro).getValue("Skip").performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A second splash in the same test must skip the intro, which shows that Skip was stored.
        assertEquals(MainActivity::class.java.name, splash().component!!.className)
    }

    /** Also when the push came while the app was in the background. */
    @Test fun mainShowsTheEventsBadgeWhileNewEventsWait() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val navigation = controller.get().findViewById<BottomNavigationView>(R.id.navigation)!!
        assertFalse(navigation.getBadge(R.id.nav_events)!!.isVisible)
        controller.pause().stop()
        // Set while the activity is stopped, as a push in the background would set it, so the
        // badge can only appear if it is refreshed when the activity comes back.
        ISSOnLiveApplication.prefs.putBoolean("EVENTS_BADGE", true)
        controller.restart().start().resume()
        assertTrue(navigation.getBadge(R.id.nav_events)!!.isVisible)
    }

    @Test fun mainSubscribesToTheEventsTopic() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The loop polls this Firebase store for up to 10 s, because the topic entry may be
        // written after setup returns.
        val store = FirebaseApp.getInstance().applicationContext.getSharedPreferences("com.google.android.gms.appid", 0)
        val end = System.currentTimeMillis() + 10000
        while (store.getString("topic_operation_queue", "")!!.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(store.getString("topic_operation_queue", "")!!.contains("S!events_en"))
    }

    @Test fun aNotificationOpensTheSectionOfItsEvent() {
        ISSOnLiveApplication.prefs.putBoolean("WELLCOME", true)
        // Each event type is paired with the navigation item its notification must select.
        // WELLCOME is set first so the splash hands on to MainActivity rather than the intro.
        for ((type, section) in listOf(IssEvent.EventType.SIGHTING_DAY to R.id.nav_sightings, IssEvent.EventType.SUNSET to R.id.nav_live)) {
            val handedOn = splash(Intent(app, SplashActivity::class.java).putExtra("Type", type))
            val main = Robolectric.buildActivity(MainActivity::class.java, handedOn).setup().get()
            assertEquals(section, main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId)
        }
    }
}
