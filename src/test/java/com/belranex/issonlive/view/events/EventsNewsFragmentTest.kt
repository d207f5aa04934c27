/*
 * Drives the Events section inside a real MainActivity, with feeds served locally by FeedServer,
 * and reads the results from the view tree. setUp resets the shared state every test reads: a new
 * Prefs, the feed URL, an empty events cache, no NTP server and a UTC default zone. reset restores
 * the clock, zone and locale. open() selects the navigation item and pumps the main looper until
 * the feed shows. correctClock() fakes a synced NtpClock and reloads, so the age filter runs
 * against a chosen time. The rating tests edit RatingPreferences' launch count and timestamp
 * between openings.
 */
package com.belranex.issonlive.view.events

import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import com.belranex.issonlive.pump
import com.belranex.issonlive.services.MyFirebaseMessagingService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import helpers.EventsRepository
import orbit.ISS
import orbit.awaitClockSyncs
import orbit.fixClock
import orbit.ms
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import ratingdialog.RatingPreferences
import util.NtpClock
import util.Prefs
import java.util.Locale
import java.util.TimeZone

/** The Events section as the navigation opens it, with the events feed of stubs/feeds (times in UTC). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventsNewsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, because setUp replaces ISSOnLiveApplication.prefs after this object is
     * constructed, and a stored reference would point at the old Prefs.
     */
    private val prefs get() = ISSOnLiveApplication.prefs
    private val rating get() = RatingPreferences.preferences(app)
    private lateinit var main: MainActivity
    /**
     * Captured at construction so reset can restore it after tests that switch the default locale.
     */
    private val locale = Locale.getDefault()

    // the coming events of events_en.json, in the feed's order
    private val coming = listOf("The station's robotic arm captures a Japanese cargo ship.",
        "Spacewalk: an astronaut installs a new science platform outside the lab.",
        "The crew answers students' questions live from orbit.")

    @Before fun setUp() {
        feeds.FeedServer.start()
        FirebaseApp.initializeApp(app)
        // A fresh Prefs for each test, since tests write badge, alarm and rating-try keys that
        // others read.
        ISSOnLiveApplication.prefs = Prefs(app)
        EventsRepository.url = app.getString(R.string.url_events)
        // Emptied so each test waits for its own load instead of seeing the events a previous test
        // loaded.
        EventsRepository.events = emptyList()
        NtpClock.ntpServer = null // the clock's own sync goes nowhere and fails within 500 ms
        // Card times are compared as text, so the default zone is pinned to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After fun reset() {
        NtpClock.synced = false
        fixClock(null)
        TimeZone.setDefault(null)
        Locale.setDefault(locale)
    }

    private val nav get() = main.findViewById<BottomNavigationView>(R.id.navigation)!!
    private fun <T : View> view(id: Int) = main.findViewById<T>(id)!!
    /**
     * The cast fails if another section fills the container, so call it only after open().
     */
    private fun section() = main.supportFragmentManager.findFragmentById(R.id.container) as EventsNewsFragment
    /**
     * Null while the rating dialog is not showing.
     */
    private fun dialog() = main.supportFragmentManager.findFragmentByTag("AwesomeAppRatingDialog") as DialogFragment?

    /** The event cards under the ISS card, each with its time and text. */
    private fun cards() = view<ViewGroup>(R.id.scrollLayout).let { s -> (0 until s.childCount).map { s.getChildAt(it) } }
        .filter { it.findViewById<View>(R.id.textView_EventText) != null }
    private fun texts() = cards().map { it.findViewById<TextView>(R.id.textView_EventText)!!.text.toString() }

    /** Opens (or opens again) Events and waits for the feed. */
    private fun open(loaded: () -> Boolean = { cards().isNotEmpty() }) {
        // Selecting the item again reopens the section, and each opening counts in the rating
        // tests. The 100 ms lets the fragment attach, then up to 5 s is allowed for loaded(), then
        // 200 ms for the views to settle.
        nav.selectedItemId = R.id.nav_events
        pump(100)
        pump(5000, loaded)
        pump(200)
    }

    /** The corrected clock (synced) says [utc], whatever the device's clock says; the list is given again. */
    private fun correctClock(utc: String) {
        awaitClockSyncs() // the clock's own failed sync is over
        // Set as if a sync had just happened: syncTimeMillis is the chosen UTC time and
        // syncElapsedMillis the current elapsed time, so the corrected clock reads [utc] plus
        // whatever elapses afterwards.
        NtpClock.instance.syncTimeMillis = ms(utc).toLong()
        NtpClock.instance.syncElapsedMillis = SystemClock.elapsedRealtime()
        NtpClock.synced = true
        // The reload filters again by the new time. The pump ends when the card count moves away
        // from the feed's three, which happens in both tests that call this: two cards, then none.
        EventsRepository.load("en")
        pump(2000) { cards().size != coming.size }
        pump(200)
    }

    private fun later() {
        (dialog()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        pump(200)
    }

    @Test fun theFeedListsTheComingEventsUnderTheIssCard() {
        open()
        val scroll = view<ViewGroup>(R.id.scrollLayout)
        assertEquals(R.id.issCard, scroll.getChildAt(0).id)
        assertTrue(section().childFragmentManager.findFragmentById(R.id.issCard) is EventIssCardFragment)
        // the two events of 2025 and 2026 are left out
        assertEquals(coming, texts())
        // 09:00 in New York, shown in the user's zone
        assertEquals("Sunday, May 14, 2028 at 1:00 PM",
            cards()[1].findViewById<TextView>(R.id.textView_EventTime)!!.text.toString().replace('\u202F', ' '))
        // The image loads asynchronously, so up to 5 s is allowed for a drawable to arrive.
        val image = cards()[0].findViewById<ImageView>(R.id.imageView_Event)!!
        pump(5000) { image.drawable != null }
        assertNotNull(image.drawable)
        assertEquals(View.GONE, view<View>(R.id.textView_NoEvents).visibility)
        assertEquals(View.GONE, view<View>(R.id.button_Translate).visibility)
    }

    @Test fun theFeedFollowsTheDeviceLanguageElseEnglish() {
        Locale.setDefault(Locale.JAPANESE)
        open()
        assertEquals("ステーションのロボットアームが日本の補給船を把持します。", texts()[0])
        Locale.setDefault(Locale.GERMANY)
        // The Japanese cards from the first opening stay until the reload finishes, so the wait is
        // for the English texts themselves.
        open { texts() == coming }
        assertEquals(coming, texts())
    }

    /** Left out: what started more than 8 hours ago by the corrected clock, the time read in the event's zone. */
    @Test fun eventsOlderThanEightHoursAreLeftOut() {
        open()
        // the Tokyo event began at 12:00 UTC (8.5 h before), the New York one at 13:00 UTC (7.5 h)
        correctClock("2028-05-14T20:30:00Z")
        // Only the first event goes: at 8.5 h it is over the limit, while the event at 7.5 h is
        // under it.
        assertEquals(coming.drop(1), texts())
    }

    @Test fun withNoEventLeftTheNoEventsImageAndTextShow() {
        open()
        // A time after every event in the feed leaves no card.
        correctClock("2031-01-01T00:00:00Z")
        assertEquals(emptyList<String>(), texts())
        assertEquals(View.VISIBLE, view<View>(R.id.imageView_NoEvents).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.textView_NoEvents).visibility)
    }

    @Test fun theEventsBellTogglesTheEventAlarms() {
        open()
        val bell = view<ImageButton>(R.id.imageButton_SpecialEventsNotify)
        // Tells which bell drawable is shown by comparing constant states. single() throws if
        // neither drawable matches, or if both do.
        fun icon() = listOf(R.drawable.ic_bell_on, R.drawable.ic_bell_off).single { app.getDrawable(it)!!.constantState == bell.drawable.constantState }
        assertEquals(R.drawable.ic_bell_on, icon())
        bell.performClick()
        assertFalse(prefs.getBoolean("ALARM_EVENTS", true))
        assertEquals(R.drawable.ic_bell_off, icon())
        bell.performClick()
        assertTrue(prefs.getBoolean("ALARM_EVENTS", false))
        assertEquals(R.drawable.ic_bell_on, icon())
    }

    @Test fun openingTheSectionClearsTheBadge() {
        prefs.putBoolean("EVENTS_BADGE", true)
        // Called directly so the badge shows before the section is first opened.
        main.updateBadges()
        assertTrue(nav.getBadge(R.id.nav_events)!!.isVisible)
        open()
        assertFalse(prefs.getBoolean("EVENTS_BADGE", true))
        assertFalse(nav.getBadge(R.id.nav_events)!!.isVisible)
        assertEquals("Events", main.title)
    }

    /** Reference times: tracking/PoliSatTrackerTest (satellite.js, within 2 s). */
    @Test fun theIssCardShowsTheNextOrbitalSunsetAndSunriseWithTheirBells() {
        fixClock("2026-12-16T12:00:00Z")
        ISSOnLiveApplication.issTLE = ISS
        open()
        // Reads the HH:MM:SS after "Next: " as a time on 2026-12-16 UTC. For example, 12:49:13
        // gives midnight plus 46,153,000 ms. matchEntire fails on text of any other form.
        fun shown(id: Int) = Regex("Next: (\\d\\d):(\\d\\d):(\\d\\d)").matchEntire(view<TextView>(id).text)!!.groupValues
            .drop(1).map { it.toDouble() }.let { (h, m, s) -> ms("2026-12-16T00:00:00Z") + ((h * 60 + m) * 60 + s) * 1000 }
        assertEquals(ms("2026-12-16T12:49:13Z"), shown(R.id.textView_NextTimeSunsetSighting), 2000.0)
        assertEquals(ms("2026-12-16T13:25:01Z"), shown(R.id.textView_NextTimesunriseSighting), 2000.0)
        val sunset = view<ImageButton>(R.id.imageButton_SunsetNotify)
        val sunrise = view<ImageButton>(R.id.imageButton_SunriseNotify)
        fun on(bell: ImageButton) = app.getDrawable(R.drawable.ic_bell_on)!!.constantState == bell.drawable.constantState
        assertFalse(on(sunset) || on(sunrise))
        sunset.performClick()
        assertTrue(prefs.getBoolean("ALARM_SUNSET", false) && on(sunset))
        assertFalse(prefs.getBoolean("ALARM_SUNRISE", false) || on(sunrise))
        // Turning sunrise on and sunset off again checks that each bell changes only its own pref
        // and icon.
        sunrise.performClick()
        sunset.performClick()
        assertTrue(prefs.getBoolean("ALARM_SUNRISE", false) && on(sunrise))
        assertFalse(prefs.getBoolean("ALARM_SUNSET", true) || on(sunset))
    }

    @Test fun theRatingDialogShowsOnTheFifthOpeningFromTheThirdDay() {
        open()
        // Moving the stored timestamp back three days meets the day condition. The first open
        // already counted one launch, so the next three make four, and the fifth opening brings
        // the dialog.
        rating.edit().putLong("timestamp", rating.getLong("timestamp", 0) - 3 * 86_400_000L).apply()
        repeat(3) { open(); assertNull(dialog()) }
        open()
        assertNotNull(dialog())
        assertEquals(5, RatingPreferences.launchTimes(app))
    }

    /** After Later: 5 more openings and 7 days. */
    @Test fun laterShowsTheDialogAgainAfterAWeek() {
        // Four launches and a timestamp of 0 make the next opening the fifth, far past the day
        // limit, so the dialog shows at once and Later can be pressed.
        rating.edit().putInt("launch_times", 4).putLong("timestamp", 0L).apply()
        open()
        later()
        repeat(5) { open() }
        // After Later come five openings. Six days back is one day short of a week, so no dialog
        // shows; one more day makes seven, and it shows.
        rating.edit().putLong("timestamp", rating.getLong("timestamp", 0) - 6 * 86_400_000L).apply()
        open()
        assertNull(dialog())
        rating.edit().putLong("timestamp", rating.getLong("timestamp", 0) - 86_400_000L).apply()
        open()
        assertNotNull(dialog())
    }

    @Test fun aTryRatePushShowsTheDialogAtTheNextOpening() {
        Robolectric.setupService(MyFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("tryRate", "1") }))
        open()
        assertNotNull(dialog())
        // The push shows the dialog without counting this opening as a launch. The flag is
        // cleared, so the next opening shows nothing.
        assertEquals(0, RatingPreferences.launchTimes(app))
        assertFalse(prefs.getBoolean("SHARED_TRY_RATE", true))
        dialog()!!.dismiss()
        pump(200)
        open()
        assertNull(dialog())
    }
}
