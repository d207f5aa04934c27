/*
 * Compares PoliSatTracker, built on the fixture ISS set, with reference values for its position,
 * its 10-second track, its next passes and the orbital sunset and sunrise, each within a
 * tolerance. @Before fixes the clock for every test. @After restores the real clock, the default
 * time zone and an empty manual location, since all three are process-wide and would leak into
 * later tests.
 */
package tracking

import android.app.Application
import orbit.ISS
import orbit.Pass
import orbit.fixClock
import orbit.ms
import orbit.setUserLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.TimeZone

/** Reference values: see orbit/OrbitFixtures.kt. Now is 2026-12-16 12:00 UTC; Madrid observes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PoliSatTrackerTest {
    /**
     * lazy, so the tracker is created on first use inside a test, after now() has fixed the clock.
     */
    private val tracker by lazy { PoliSatTracker(ISS) }

    @Before fun now() = fixClock("2026-12-16T12:00:00Z")

    @After fun reset() {
        fixClock(null)
        TimeZone.setDefault(null)
        setUserLocation(RuntimeEnvironment.getApplication(), null, null)
    }

    @Test fun positionAtTheClocksTime() {
        val pos = tracker.getPosition()
        assertEquals(-43.4490, pos.latitude, 0.02)
        assertEquals(-99.8844, pos.longitude, 0.02)
        assertEquals(430.5, pos.altitude, 1.0)
        assertEquals(7.65, pos.speed, 0.02)
    }

    @Test fun trackFrom93MinutesAgoEvery10sInAnyTimeZone() {
        // Sydney keeps summer time in December and kept none in 1970
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"))
        tracker.setObserverLocation(40.4168, -3.7038, 650.0)
        // Sample i falls at 10:27:00 + 10·i s. For i = 2504 that is 25040 s = 6 h 57 min 20 s
        // later, 17:24:20, which is the moment checked below.
        val track = tracker.computeOrbits(0, 0)
        assertEquals(ms("2026-12-16T10:27:00Z"), track.first().time.toDouble(), 1000.0)
        assertEquals(ms("2026-12-16T18:12:00Z"), track.last().time.toDouble(), 10000.0)
        val sample = track[2504]
        assertEquals(ms("2026-12-16T17:24:20Z"), sample.time.toDouble(), 1000.0)
        // This sample lies two seconds after the night pass's peak (17:24:18, 60.18°), hence an
        // elevation close to it.
        assertEquals(60.15, sample.elevation, 0.3)
        assertEquals(328.73, sample.azimuth, 0.5)
        assertTrue(sample.visible)
    }

    @Test fun resetTakesTheUsersLocation() {
        tracker.setObserverLocation(40.4168, -3.7038, 650.0)
        setUserLocation(RuntimeEnvironment.getApplication(), 35.6895f, 139.6917f)
        // reset() drops the observer set by hand and takes the user location now stored in the
        // settings.
        tracker.reset()
        // Tokyo's next pass, not Madrid's (15:45:54)
        assertEquals(ms("2026-12-16T12:58:47Z"), OrbitCalculator.findNextPass(tracker, 0, 1)!!.aos.date.toMillis().toDouble(), 3000.0)
    }

    @Test fun nextPassesADayOneThenANightOne() {
        tracker.setObserverLocation(40.4168, -3.7038, 650.0)
        // The second search starts at this pass's LOS, so it cannot find the same pass again.
        val day = OrbitCalculator.findNextPass(tracker, 0, 1)!!
        assertPass(day, "15:45:54", 167.0, "15:47:54", 14.98, 130.1, "15:49:55", 93.1)
        // The direction string is compared exactly, including its trailing space.
        assertEquals("S ", day.aos.direction)
        assertFalse(day.visible)
        val night = OrbitCalculator.findNextPass(tracker, day.los.date.toMillis(), 1)!!
        assertPass(night, "17:20:59", 244.5, "17:24:18", 60.18, 325.2, "17:27:40", 47.5)
        assertTrue(night.visible)
    }

    @Test fun noPassWhereTheRefractionFormulaDivergesBelowTheHorizon() {
        // Buenos Aires: 2026-12-22 15:17:51 the ISS is about 5.1° below the horizon
        tracker.setObserverLocation(-34.6037, -58.3816, 0.0)
        val passes = tracker.findPasses(ms("2026-12-16T19:44:13.100Z").toLong(), 10.0, false, false)
        // Only passes shorter than 60000 ms, one minute, are kept; the test expects none.
        assertEquals(emptyList<Pass>(), passes.filter { it.los.date.toMillis() - it.aos.date.toMillis() < 60000 })
    }

    /**
     * Times are HH:mm:ss on 2026-12-16 UTC. The tolerances are 3 s for AOS and LOS, 5 s for the
     * peak, 0.3° for the peak elevation, 0.5° for the AOS and LOS azimuths and 1° for the peak
     * azimuth.
     */
    private fun assertPass(p: Pass, aos: String, aosAz: Double, peak: String, peakEl: Double, peakAz: Double, los: String, losAz: Double) {
        assertEquals(ms("2026-12-16T${aos}Z"), p.aos.date.toMillis().toDouble(), 3000.0)
        assertEquals(aosAz, p.aos.azimuth, 0.5)
        assertEquals(ms("2026-12-16T${peak}Z"), p.peak.date.toMillis().toDouble(), 5000.0)
        assertEquals(peakEl, p.peak.elevation, 0.3)
        assertEquals(peakAz, p.peak.azimuth, 1.0)
        assertEquals(ms("2026-12-16T${los}Z"), p.los.date.toMillis().toDouble(), 3000.0)
        assertEquals(losAz, p.los.azimuth, 0.5)
    }

    @Test fun nextOrbitalSunsetAndSunrise() {
        // 12:49:13 to 13:25:01 gives 35 min 48 s in the Earth's shadow.
        assertEquals(ms("2026-12-16T12:49:13Z"), tracker.getNextSunset(null).marcaDeTiempo!!.time.toDouble(), 2000.0)
        assertEquals(ms("2026-12-16T13:25:01Z"), tracker.getNextSunrise(null).marcaDeTiempo!!.time.toDouble(), 2000.0)
    }
}
