/*
 * Tests the Sightings screen of MainActivity under Robolectric. open fixes the clock and the UTC
 * zone, installs the fixture TLE and, optionally, a Madrid location, then switches the navigation
 * to Sightings. Pages of the ViewPager2 are reached through the child fragments tagged "f"
 * followed by their index, and page waits until that page's list has rows. Row texts are compared
 * with known passes, and row counts with PoliSatTracker.findPasses for the same observer. Native
 * graphics mode lets each row's SightingRadar be drawn into a real bitmap whose pixels near a
 * colour can be counted.
 */
package com.belranex.issonlive.view.sightings

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import com.belranex.issonlive.components.SightingRadar
import com.belranex.issonlive.pump
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import orbit.ISS
import orbit.fixClock
import orbit.setUserLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import tracking.PoliSatTracker
import java.util.TimeZone

/** Reference values: see orbit/OrbitFixtures.kt; the app's start-up work (its own clock and TLE) is left out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SightingsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    /**
     * Restores the clock, the default zone and the stored location, all of which open changes.
     */
    @After fun reset() {
        fixClock(null)
        TimeZone.setDefault(null)
        setUserLocation(app, null, null)
    }

    /** Opens Sightings at [utc] with the user in Madrid (or nowhere). */
    private fun open(utc: String, madrid: Boolean = true) {
        fixClock(utc)
        // UTC makes the formatted pass times independent of the host machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        ISSOnLiveApplication.issTLE = ISS
        setUserLocation(app, if (madrid) 40.4168f else null, if (madrid) -3.7038f else null)
        FirebaseApp.initializeApp(app) // the host's part: Live, opened first, logs to analytics
        // The location must be stored before the activity is built, since passes are searched for
        // that observer.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navigation)!!.selectedItemId = R.id.nav_sightings
        // Lets the navigation's fragment change and the first page's setup run.
        pump(300)
    }

    private fun <T : View> view(id: Int) = main.findViewById<T>(id)!!

    /** Shows page [n] and waits for its list. */
    private fun page(n: Int): ViewGroup {
        view<ViewPager2>(R.id.sightingsPager).currentItem = n
        pump(300)
        // single() throws unless Sightings is the only top-level fragment.
        val sightings = main.supportFragmentManager.fragments.single()
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" followed by its item id,
        // which here is the page index.
        val list = sightings.childFragmentManager.findFragmentByTag("f$n")!!.requireView().findViewById<ViewGroup>(R.id.sightingsList)!!
        // Waits up to 30 s for the list to get rows, then a little longer so they are laid out and
        // drawn.
        pump(30000) { list.childCount > 0 }
        pump(300)
        return list
    }

    private fun texts(item: View) = listOf(R.id.textView_SightingDate, R.id.textView_SightingDuration,
        R.id.textView_SightingElevation, R.id.textView_SightingDirections).map { item.findViewById<TextView>(it)!!.text.toString().replace('\u202F', ' ') }

    /** The pixels of [radar] near colour [res], at least [from] px off its centre. */
    private fun pixels(radar: SightingRadar, res: Int, from: Int = 0): Int {
        // Draws the radar at its laid-out size into a bitmap.
        val bmp = Bitmap.createBitmap(radar.width, radar.height, Bitmap.Config.ARGB_8888)
        radar.draw(Canvas(bmp))
        val c = app.getColor(res)
        return (0 until bmp.width * bmp.height).count { i ->
            val x = i % bmp.width - bmp.width / 2
            val y = i / bmp.width - bmp.height / 2
            val p = bmp.getPixel(i % bmp.width, i / bmp.width)
            // Comparing squared distances avoids a square root; for example, from = 10 skips the
            // disk of radius 10 px. Shifts of 0, 8 and 16 select blue, green and red, alpha is
            // ignored, and each channel must lie within 39 of the target colour.
            x * x + y * y >= from * from && (0..2).all { Math.abs((p shr 8 * it and 255) - (c shr 8 * it and 255)) < 40 }
        }
    }

    private fun radar(list: ViewGroup, i: Int) = list.getChildAt(i).findViewById<SightingRadar>(R.id.sightingRadar)!!

    @Test fun twoTabsListTheComingPassesWithTheirTracks() {
        open("2026-12-16T12:00:00Z")
        val tabs = view<TabLayout>(R.id.tabLayoutSightings)
        // The night tab comes first and the day tab second.
        assertEquals(listOf("Night sightings", "Day passes"), (0..1).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.GONE, view<View>(R.id.textView_NoLocation).visibility)
        // references: tracking/PoliSatTrackerTest (satellite.js): the day pass 15:45:54 (S 167° to E 93°,
        // peak 14.98°), the night one 17:20:59 to 17:27:40 (SW 244.5° to NE 47.5°, peak 60.18°)
        val first = listOf(
            listOf("Wednesday, December 16, 2026 at 5:20 PM", "Duration: 06:40", "Highest: 60°", "From SW to NE"),
            listOf("Wednesday, December 16, 2026 at 3:45 PM", "Duration: 04:01", "Highest: 15°", "From S to E"))
        // The same observer as the stored Madrid location, for counting the expected passes.
        val tracker = PoliSatTracker(ISS).apply { setObserverLocation(40.4168, -3.7038, 0.0) }
        for (n in 0..1) {
            val list = page(n)
            assertEquals(first[n], texts(list.getChildAt(0)))
            // A search from time 0 whose last argument is true for the night page and false for
            // the day page.
            assertEquals(tracker.findPasses(0, SightingsPageFragment.DAYS, false, n == 0).size, list.childCount)
            // each radar draws its pass's track, the day passes' too
            assertTrue(pixels(radar(list, 0), R.color.sighting_orbit) > 50)
        }
    }

    @Test fun theRadarShowsTheIssOnlyDuringItsPass() {
        // The clock is inside the first night pass.
        open("2026-12-16T17:24:00Z")
        val list = page(0)
        assertEquals("Wednesday, December 16, 2026 at 5:20 PM", texts(list.getChildAt(0))[0])
        // the dot, beside the target ring in the middle
        assertTrue(pixels(radar(list, 0), R.color.sighting_point, 10) > 20)
        // The second row's pass is not under way, so its radar shows no dot.
        assertEquals(0, pixels(radar(list, 1), R.color.sighting_point, 10))
    }

    @Test fun theBellTogglesTheAlarmOfThePageShown() {
        open("2026-12-16T12:00:00Z")
        val bell = view<ImageButton>(R.id.imageButton_AlarmSighting)
        val prefs = ISSOnLiveApplication.prefs
        // Matches the bell's drawable against both icons by constant state; single fails unless
        // exactly one matches.
        fun icon() = listOf(R.drawable.ic_bell_on, R.drawable.ic_bell_off).single { app.getDrawable(it)!!.constantState == bell.drawable.constantState }
        assertEquals(R.drawable.ic_bell_on, icon())
        bell.performClick()
        // The default is true, so a tap that writes nothing fails.
        assertEquals(false, prefs.getBoolean("ALARM_SIGHTING_NIGHT", true))
        assertEquals(R.drawable.ic_bell_off, icon())
        // The bell now follows the day page, whose alarm has its own setting.
        page(1)
        assertEquals(R.drawable.ic_bell_on, icon())
        bell.performClick()
        assertEquals(false, prefs.getBoolean("ALARM_SIGHTING_DAY", true))
        assertEquals(R.drawable.ic_bell_off, icon())
        bell.performClick()
        assertEquals(true, prefs.getBoolean("ALARM_SIGHTING_DAY", true))
        // Turning the day alarm back on leaves the night alarm off.
        assertEquals(false, prefs.getBoolean("ALARM_SIGHTING_NIGHT", true))
        assertEquals(R.drawable.ic_bell_on, icon())
    }

    @Test fun withoutALocationTheHintShowsAndNoPasses() {
        open("2026-12-16T12:00:00Z", madrid = false)
        assertEquals(View.VISIBLE, view<View>(R.id.imageView_NoLocation).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.textView_NoLocation).visibility)
        // Read directly, because page() waits for rows that must never appear here.
        val list = main.supportFragmentManager.fragments.single().childFragmentManager.findFragmentByTag("f0")!!
            .requireView().findViewById<ViewGroup>(R.id.sightingsList)!!
        assertEquals(0, list.childCount)
    }

    @Test fun aFixThatComesLaterListsThePassesForIt() {
        // Permission is granted but no location is stored, so the first page opens without passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open("2026-12-16T12:00:00Z", madrid = false)
        assertEquals(View.VISIBLE, view<View>(R.id.textView_NoLocation).visibility)
        // Delivers a GPS fix in Madrid, stamped with the current time, through Robolectric's
        // location manager.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4168; longitude = -3.7038; time = System.currentTimeMillis() })
        pump(300)
        assertEquals(View.GONE, view<View>(R.id.textView_NoLocation).visibility)
        // page() now finds rows computed for the new fix.
        assertEquals("Wednesday, December 16, 2026 at 5:20 PM", texts(page(0).getChildAt(0))[0])
    }
}
