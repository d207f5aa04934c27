/*
 * Drives the Live screen of MainActivity under Robolectric with the clock fixed and the fixture
 * TLE installed as the app's ISS. Unless a test says otherwise, the user stands in Madrid with
 * fine-location permission granted. Each test calls open, which builds the activity and then calls
 * reopened to capture the GoogleMap through getMapAsync; every map assertion reads that captured
 * map. Tests then move the fixed clock and pump a little over a second so Live redraws its marker,
 * camera, track, telemetry and event bar. The results are compared with PoliSatTracker computed on
 * the same TLE and clock. Static state shared across tests (clock, default time zone, stored
 * location, the video fullscreen flag) is restored after each test.
 */
package com.belranex.issonlive.view.live

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import com.belranex.issonlive.pump
import com.belranex.issonlive.view.video.VideoFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.FirebaseApp
import orbit.ISS
import orbit.fixClock
import orbit.ms
import orbit.setUserLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import tracking.OrbitCalculator
import tracking.PoliSatTracker
import utils.TimeUtils
import java.net.URL
import java.time.Instant
import java.util.TimeZone

/** The Live section at a fixed time with the fixture's ISS (orbit/OrbitFixtures.kt), the user in Madrid unless said. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveFragmentTest {
    /**
     * Robolectric's application, used here for preferences, permissions, resources, colours and
     * the shadowed location manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The fixed start time for most tests; open and later default to it.
     */
    private val t0 = "2026-12-16T18:00:00Z"
    /**
     * Kept so that a test can send a configuration change to the running activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    /**
     * Assigned only inside the getMapAsync callback in reopened, so reading it before reopened has
     * run throws.
     */
    private lateinit var map: GoogleMap

    /**
     * Firebase is initialised before any activity is built. The feed server is started so that
     * requests to its port get answers, such as the clouds tile and the blocked request in the
     * channel-list test. UTC as the default zone keeps formatted times independent of the host
     * machine.
     */
    @Before fun setUp() {
        FirebaseApp.initializeApp(app)
        feeds.FeedServer.start()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    /**
     * Undoes every static change a test may make. fixClock(null) ends the fixed time, a null
     * default zone returns to the JVM's own zone, the stored location is cleared, and the
     * fullscreen flag goes back to false so the next test starts in the normal layout.
     */
    @After fun reset() {
        fixClock(null)
        TimeZone.setDefault(null)
        setUserLocation(app, null, null)
        VideoFragment.isFullscreen = false
    }

    /**
     * The order matters: clock, TLE and location are all set before the activity is built, so its
     * first drawing already uses them. With madrid false, both coordinates are null and no
     * permission is granted, which the refused-location test relies on.
     */
    private fun open(utc: String = t0, madrid: Boolean = true) {
        fixClock(utc)
        ISSOnLiveApplication.issTLE = ISS
        setUserLocation(app, if (madrid) 40.4168f else null, if (madrid) -3.7038f else null)
        if (madrid) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() takes the activity through create, start and resume and makes it visible, so
        // Live is on screen once this returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        reopened()
    }

    /** Live as it shows now, after the start or after coming back to it. */
    private fun reopened() {
        // The first pump lets Live's start-up work run so the map fragment exists. The second
        // gives the getMapAsync callback its turn, since map is assigned only there.
        pump(500)
        (live().childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment).getMapAsync { map = it }
        pump(100)
    }

    /**
     * single() throws unless the activity holds exactly one top-level fragment, so this also
     * checks that Live is the only one.
     */
    private fun live() = main.supportFragmentManager.fragments.single() as LiveFragment
    /**
     * The !! makes a missing view fail the test at once instead of later with a confusing null.
     */
    private fun <T : View> view(id: Int) = main.findViewById<T>(id)!!
    private fun shown(id: Int) = view<View>(id).visibility
    /**
     * Clicks the views in the order given, each one's listener running before the next click.
     */
    private fun tap(vararg ids: Int) = ids.forEach { view<View>(it).performClick() }
    private val madrid = LatLng(40.4168f.toDouble(), (-3.7038f).toDouble())
    private fun text(id: Int) = view<TextView>(id).text.toString()
    /**
     * single throws if no marker or more than one marker carries the tag.
     */
    private fun marker(tag: String) = map.markers.single { it.tag == tag }.position
    /**
     * A fresh tracker read at the current fixed clock, so its result changes when fixClock moves
     * the time.
     */
    private fun issNow() = PoliSatTracker(ISS).getPosition().let { LatLng(it.latitude, it.longitude) }
    /**
     * For example, later(t0, 1) gives the ISO instant one second after t0, in Instant's own text
     * form.
     */
    private fun later(utc: String, s: Long) = Instant.parse(utc).plusSeconds(s).toString()

    @Test fun theIssMarkerStandsWhereTheTrackerSaysAndMovesASecondLater() {
        open()
        val first = issNow()
        assertEquals(first, marker("ISS"))
        assertEquals(first, map.cameraPosition.target) // locked on the ISS from the start
        // One second forward, then 1100 ms of pumping, lets one refresh run. The next check guards
        // against a tracker that ignores the fixed clock, which would make the remaining checks
        // trivially pass.
        fixClock(later(t0, 1))
        pump(1100)
        assertTrue(first != issNow())
        assertEquals(issNow(), marker("ISS"))
        assertEquals(issNow(), map.cameraPosition.target)
    }

    @Test fun theTelemetryShowsTheIssInKilometresOrMilesByTheUnitsSetting() {
        open()
        // A single tap must leave the telemetry grid visible.
        view<View>(R.id.imageViewDetailtelemetry).performClick()
        pump(1100)
        val pos = PoliSatTracker(ISS).getPosition()
        assertEquals(View.VISIBLE, view<View>(R.id.gridTelemetry).visibility)
        // Latitude goes through the app's formatter with its second argument 0, so the text
        // matches whatever notation that formatter uses.
        assertEquals(util.CoordinateFormatter.format(pos.latitude, 0), text(R.id.textviewTelemetryLat))
        assertEquals(String.format("%.2f km", pos.altitude), text(R.id.textviewTelemetryAlt))
        // The speed text is fixed to two decimals; for this TLE it reads 7.66 km/s.
        assertEquals("7.66 km/s", text(R.id.textviewTelemetrySpd))
        // miles chosen in Options, then back to Live
        val navigation = view<BottomNavigationView>(R.id.navigation)
        // The setting is written while Options is on screen, so Live has to pick it up when it is
        // shown again.
        navigation.selectedItemId = R.id.nav_options
        pump(300)
        ISSOnLiveApplication.prefs.putString("UNITS_INSI", "Mi")
        navigation.selectedItemId = R.id.nav_live
        // Coming back rebuilds Live's map, so reopened captures the new GoogleMap.
        reopened()
        pump(1100)
        // pos is still valid because the clock has not moved since it was computed. The altitude
        // is scaled by 0.62137, just as 7.66 × 0.62137 ≈ 4.76 gives the speed below.
        assertEquals(String.format("%.2f mi", pos.altitude * 0.62137), text(R.id.textviewTelemetryAlt))
        assertEquals("4.76 mi/s", text(R.id.textviewTelemetrySpd))
    }

    @Test fun theLockButtonOpensTheIssAndUserButtonsAndTheMapFollowsTheChosenOne() {
        open()
        val lock = view<FloatingActionButton>(R.id.fabMapLock)
        // Reads the resource id the button's current drawable was created from, so icon swaps can
        // be compared by id.
        fun icon() = shadowOf(lock.drawable).createdFromResId
        assertEquals(R.drawable.ic_crosshairs_iss, icon())
        tap(R.id.fabMapLock)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(shown(R.id.fabLocationToISS), shown(R.id.fabLocationToUser)))
        tap(R.id.fabLocationToUser)
        // The default is the opposite of the expected value, so a key that was never written fails
        // the check. The same holds for the "USER" default further down.
        assertEquals("USER", ISSOnLiveApplication.prefs.getString("MAP_LOCK", "ISS"))
        assertEquals(R.drawable.ic_crosshairs_gps, icon())
        assertEquals(app.getColor(R.color.fabColorActive), lock.imageTintList!!.defaultColor)
        pump(1100) // the ISS moves on, the map stays on the user
        assertEquals(madrid, map.cameraPosition.target)
        assertEquals(madrid, marker("USER"))
        tap(R.id.fabMapLock)
        // A second tap on the lock button closes the two choice buttons.
        assertEquals(View.GONE, shown(R.id.fabLocationToISS))
        // tapping the ISS marker locks on it again, at the zoom the user left
        map.onMarkerClickListener!!.onMarkerClick(map.markers.single { it.tag == "ISS" })
        assertEquals("ISS", ISSOnLiveApplication.prefs.getString("MAP_LOCK", "USER"))
        assertEquals(R.drawable.ic_crosshairs_iss, icon())
        assertEquals(issNow(), map.cameraPosition.target)
    }

    @Test fun theMapPanelStoresAndShowsTheMapTypeAndEachDetail() {
        open()
        tap(R.id.fabMapSelector)
        assertEquals(View.VISIBLE, shown(R.id.mapPanel))
        val types = listOf(Triple(R.id.imageViewMapsatellite, R.id.viewMapsatelliteActive, GoogleMap.MAP_TYPE_SATELLITE),
            Triple(R.id.imageViewMaprelieve, R.id.viewMaprelieveActive, GoogleMap.MAP_TYPE_TERRAIN),
            Triple(R.id.imageViewMapstandard, R.id.viewMapstandardActive, GoogleMap.MAP_TYPE_NORMAL))
        // Each map type in turn must be applied to the map and stored under MAP_TYPE. Only its own
        // active mark may be VISIBLE; the other two must be INVISIBLE.
        for ((button, _, type) in types) {
            tap(button)
            assertEquals(listOf(type, type), listOf(map.mapType, ISSOnLiveApplication.prefs.getInt("MAP_TYPE", 0)))
            assertEquals(types.map { if (it.third == type) View.VISIBLE else View.INVISIBLE }, types.map { shown(it.second) })
        }
        // each detail: its setting, its active mark, and what the map shows
        val details = listOf(
            Triple("MAP_SHOW_CLOUDS", R.id.imageViewDetailclouds to R.id.viewDetailcloudsActive) { map.tileOverlays.single().isVisible },
            Triple("MAP_SHOW_ORBITS", R.id.imageViewDetailorbits to R.id.viewDetailorbitsActive) { map.polylines.single().isVisible },
            Triple("MAP_SHOW_DAYNIGHT", R.id.imageViewDetaildaynight to R.id.viewDetaildaynightActive) { map.polygons.all { it.isVisible } },
            Triple("MAP_SHOW_TELEMETRY", R.id.imageViewDetailtelemetry to R.id.viewDetailtelemetryActive) { shown(R.id.gridTelemetry) == View.VISIBLE },
            Triple("MAP_SHOW_HORIZONS", R.id.imageViewDetailhorizon to R.id.viewDetailhorizonActive) { map.circles.all { it.isVisible } })
        // Each detail is tapped twice, so both directions are checked and the detail ends as it
        // started. The key is passed as the assertion message to name the detail that failed.
        for ((key, ids, onMap) in details) repeat(2) {
            val before = onMap()
            tap(ids.first)
            // getBoolean defaults to the state seen before the tap, so a tap that stores nothing
            // fails.
            assertEquals(key, !before, ISSOnLiveApplication.prefs.getBoolean(key, before))
            assertEquals(key, !before, onMap())
            assertEquals(key, if (before) View.INVISIBLE else View.VISIBLE, shown(ids.second))
        }
        // A click anywhere on the map closes the panel and brings the selector button back; the
        // check runs after half a second.
        map.onMapClickListener!!.onMapClick(LatLng(0.0, 0.0))
        pump(500)
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(shown(R.id.mapPanel), shown(R.id.fabMapSelector)))
    }

    @Test fun theMapShowsTheTrackTheHorizonsTheNightAndTheClouds() {
        open()
        val now = ms(t0).toLong()
        val track = map.polylines.single().points
        // The window runs from now to now + 86400000 / 15.49873214589214 ms, about 5,574,600 ms or
        // 92.9 minutes. The drawn polyline must equal exactly those computed points, in order.
        val expected = PoliSatTracker(ISS).computeOrbits(0, 0).filter { it.time >= now && it.time <= now + 86400000 / 15.49873214589214 }
        assertEquals(expected.map { LatLng(it.latitude, it.longitude) }, track)
        // 92.9 minutes at one point per 10 s is about 557 points. The 0.2-minute tolerance allows
        // about one point either way.
        assertEquals(92.9, track.size * 10 / 60.0, 0.2) // one orbit of 10-second steps
        ISSOnLiveApplication.prefs.putInt("MAP_NUM_ORBITS", 2)
        live().updateOrbitSettings()
        // After MAP_NUM_ORBITS becomes 2 and the orbit settings are reread, the point count
        // doubles, give or take one.
        assertEquals(2.0 * track.size, map.polylines.single().points.size.toDouble(), 1.0)
        // where the ISS stands 10° high: about 1394 km around the ISS and around the user
        assertEquals(setOf(issNow(), madrid), map.circles.map { it.center }.toSet())
        // Each radius may differ from 1394 km by up to 5 km.
        map.circles.forEach { assertEquals(1394e3, it.radius, 5e3) }
        assertEquals(listOf(29, 29, 30), map.polygons.map { it.points.size })
        // Any tile coordinates serve here. The returned URL must point at the feed server started
        // in setUp, and that server must answer the request with 200.
        val clouds = map.tileOverlays.single().tileProvider!!.getTileUrl(1, 2, 3)!!
        assertEquals(URL("http://localhost:8765/clouds.png"), clouds)
        assertEquals(200, (clouds.openConnection() as java.net.HttpURLConnection).responseCode)
        assertEquals(0.5f, map.tileOverlays.single().transparency) // with the moon and date shown on Live
    }

    /** The feed server, which answers one request at a time, is kept busy until Sightings shows. */
    @Test fun leavingLiveBeforeTheChannelListComes() {
        // The request is written without its closing blank line. The server therefore stays on
        // this connection and cannot answer the app's own request until the test finishes this
        // one.
        val busy = java.net.Socket("localhost", feeds.FeedServer.PORT)
        busy.getOutputStream().write("GET /tle.txt HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n".toByteArray())
        // Gives the server time to accept this connection before the activity starts.
        Thread.sleep(200)
        open()
        assertTrue(live().childFragmentManager.findFragmentById(R.id.videoViewFragment) is VideoFragment)
        view<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_sightings
        pump(300)
        // The closing blank line completes the request. readBytes then drains the response until
        // the server closes the connection, which frees it for the app's waiting request.
        busy.getOutputStream().write("\r\n".toByteArray())
        busy.getInputStream().readBytes()
        busy.close()
        // the channel list arrives; what the main thread throws there would end the app
        var crash: Throwable? = null
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Any exception thrown on this thread while pumping is recorded instead of ending the run.
        // The finally block restores the original handler so later tests are unaffected.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try { pump(2000) } finally { thread.uncaughtExceptionHandler = handler }
        assertEquals(null, crash)
        // The navigation must still be on Sightings after the late answer has been handled.
        assertEquals(R.id.nav_sightings, view<BottomNavigationView>(R.id.navigation).selectedItemId)
    }

    /**
     * The night qualifier selects night resources, and the map's style JSON must be exactly the
     * text of the night style resource.
     */
    @Test @Config(qualifiers = "night") fun theNightThemeStylesTheMap() {
        open()
        assertEquals(app.resources.openRawResource(R.raw.mapstyle_night).reader().readText(), map.style!!.json)
    }

    @Test fun theNextEventBarCountsDown() {
        open()
        val sunrise = PoliSatTracker(ISS).getNextSunrise(null).marcaDeTiempo!!.time // before the sunset and any pass
        // The expected bar text is the sunrise label followed by the remaining time as formatted
        // by TimeUtils.
        fun bar(now: Long) = app.getString(R.string.text_infobar_nextsunrise) + " " + TimeUtils.formatDuration(app, sunrise - now)
        assertEquals(View.VISIBLE, shown(R.id.layoutNextEvent))
        assertEquals(bar(ms(t0).toLong()), text(R.id.textViewNextEvent))
        assertEquals(R.drawable.ic_event_sunrise_b, shadowOf(view<ImageView>(R.id.imageViewNextEvent).drawable).createdFromResId)
        fixClock(later(t0, 1))
        pump(1100)
        // One second later, the remaining time must be exactly 1000 ms shorter.
        assertEquals(bar(ms(t0).toLong() + 1000), text(R.id.textViewNextEvent))
    }

    @Test fun duringAVisiblePassTheBarCountsItsLastSecondsAndADayPassIsNowInItsLastMinutes() {
        val tracker = PoliSatTracker(ISS).apply { setObserverLocation(40.4168, -3.7038, 0.0) }
        // Takes the first pass found by this search from t0 and starts the clock one minute after
        // its AOS, so the pass is under way when Live opens.
        val now = tracker.findPasses(ms(t0).toLong(), 10.0, false, true).first().aos.date.toMillis() + 60000
        open(Instant.ofEpochMilli(now).toString())
        val left = OrbitCalculator.findNextPass(tracker, 0, 1)!!.los.date.toMillis() - now
        // The countdown shows whole minutes and seconds of the time left. For example, 245,000 ms
        // left gives 245,000 / 60000 % 60 = 4 minutes and 245,000 / 1000 % 60 = 5 seconds.
        assertEquals(app.getString(R.string.text_infobar_nextvisiblepass_now, (left / 60000 % 60).toInt(), (left / 1000 % 60).toInt()), text(R.id.textViewNextEvent))
        // A search whose last argument is false, filtered to its first pass not marked visible.
        val day = tracker.findPasses(ms(t0).toLong(), 10.0, false, false).first { !it.visible }
        // Live is reopened two minutes before that pass's peak, when the bar must show the
        // pass-now text with no countdown.
        open(Instant.ofEpochMilli(day.peak.date.toMillis() - 120000).toString())
        assertEquals(app.getString(R.string.text_infobar_nextpass_now), text(R.id.textViewNextEvent))
        // a minute after its end the bar has gone on to the next event
        fixClock(Instant.ofEpochMilli(day.los.date.toMillis() + 60000).toString())
        pump(1100)
        val sunrise = PoliSatTracker(ISS).getNextSunrise(null).marcaDeTiempo!!.time // before the next pass
        // The remaining time is counted from the clock set above, one minute after the pass's LOS.
        assertEquals(app.getString(R.string.text_infobar_nextsunrise) + " " + TimeUtils.formatDuration(app, sunrise - day.los.date.toMillis() - 60000),
            text(R.id.textViewNextEvent))
    }

    @Test fun withLiveOpenForHoursTheTrackStillCoversTheOrbitsChosen() {
        open()
        ISSOnLiveApplication.prefs.putInt("MAP_NUM_ORBITS", 3)
        live().updateOrbitSettings()
        // Six and a half hours later, past the end of the track computed on opening.
        fixClock(later(t0, 6 * 3600 + 1800)) // past the end of the track computed on opening
        fun track() = map.polylines.single().points
        // Pumps for up to 10 s until the track's first point lies within 0.5° of latitude of the
        // ISS, that is, until the track has been recomputed from the new time.
        pump(10000) { track().firstOrNull()?.let { Math.abs(it.latitude - issNow().latitude) < 0.5 } == true }
        // 3 × 92.9 = 278.7 minutes, about 1672 ten-second points, with half a minute (three
        // points) of tolerance.
        assertEquals(3 * 92.9, track().size * 10 / 60.0, 0.5)
    }

    /** Before the night sighting of 17:20:59, which comes before the sunset of 17:27:58. */
    @Test fun aFixThatComesLaterBringsTheUserMarkerAndTheNextPass() {
        val now = "2026-12-16T17:16:00Z"
        // Permission is granted but no location is stored, so Live opens without a user position
        // until the fix below arrives.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        open(now, madrid = false)
        assertTrue(map.markers.none { it.tag == "USER" })
        // Without a location, the bar can only show the Sun's next event.
        assertTrue(text(R.id.textViewNextEvent).startsWith(app.getString(R.string.text_infobar_nextsunset)))
        // Delivers a GPS fix stamped with the current time to Robolectric's location manager.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = madrid.latitude; longitude = madrid.longitude; time = System.currentTimeMillis() })
        pump(1100)
        assertEquals(madrid, marker("USER"))
        // The horizon circle around the user exists once the fix arrives and is visible.
        assertTrue(map.circles.any { it.center == madrid && it.isVisible })
        // The countdown runs from the fixed clock to the start of the night sighting, 4 minutes 59
        // seconds ahead.
        assertEquals(app.getString(R.string.text_infobar_nextvisiblepass) + " " + TimeUtils.formatDuration(app, (ms("2026-12-16T17:20:59Z") - ms(now)).toLong()),
            text(R.id.textViewNextEvent))
    }

    @Test fun portraitStacksTheVideoOverTheMapLandscapeSetsThemSideBySideAndFullscreenHidesTheMap() {
        open()
        val video = view<View>(R.id.layoutVideo)
        assertEquals(LinearLayout.VERTICAL, view<LinearLayout>(R.id.liveLayout).orientation)
        // In portrait, the video keeps a 16:9 shape within one pixel. For example, a width of 1080
        // gives a height of 607.5.
        assertEquals(video.width * 9 / 16.0, video.height.toDouble(), 1.0)
        // Adds the landscape qualifier. configurationChange then hands the new configuration to
        // the running activity.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(app.resources.configuration)
        pump(100)
        assertEquals(LinearLayout.HORIZONTAL, view<LinearLayout>(R.id.liveLayout).orientation)
        // In landscape, the map container is as wide as the video, within one pixel.
        assertEquals(video.width.toDouble(), view<View>(R.id.fragmentHomeContainer).width.toDouble(), 1.0)
        // Opens the map panel, opens the lock choices, then switches the map to fullscreen, in
        // that order.
        tap(R.id.fabMapSelector, R.id.fabMapLock, R.id.fabFullscreenMap)
        pump(500)
        assertEquals(listOf(View.GONE, View.INVISIBLE, View.GONE), listOf(R.id.fragmentHomeContainer, R.id.mapPanel, R.id.fabLocationToISS).map(::shown))
    }

    @Test fun aRefusedLocationShowsTheNoLocationDialogAndTheOrbitsAreDrawnAnyway() {
        open(madrid = false)
        // Robolectric records the activity's last permission request, which must ask for fine
        // location.
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        // Until the request is answered, the track has no points.
        assertTrue(map.polylines.single().points.isEmpty())
        // Answers the recorded request with a denial for every permission it asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        pump(100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's title is read through the AppCompat alert title view.
        assertEquals(app.getString(R.string.nolocation_title), dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertTrue(map.polylines.single().points.isNotEmpty())
        assertTrue(text(R.id.textViewNextEvent).isNotEmpty()) // no pass without a location: the Sun's events
    }
}
