package tracking

import android.app.Application
import com.google.android.gms.maps.model.LatLng
import orbit.fixClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import util.NtpClock
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

/**
 * The night's edge is the circle a quarter turn from the point below the Sun, widened by the
 * refraction (0.83°) that sunrise and sunset times include. Subsolar points from the Sun's
 * declination and the equation of time at the solstices of 2026.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DayNightBoundaryTest {
    @After fun reset() = fixClock(null)

    private fun degreesBetween(a: LatLng, lat: Double, lon: Double): Double {
        val (p, q) = Math.toRadians(a.latitude) to Math.toRadians(lat)
        return Math.toDegrees(acos(sin(p) * sin(q) + cos(p) * cos(q) * cos(Math.toRadians(a.longitude - lon))))
    }

    @Test fun theTerminatorLiesAQuarterTurnFromTheSubsolarPointAndTheNightClosesAtTheDarkPole() {
        // one boundary through the year, as the map keeps it
        val boundary = DayNightBoundary()
        for ((utc, sun, darkNorth) in listOf(
            Triple("2026-06-21T18:00:00Z", 23.44 to -90.4, false),
            Triple("2026-12-21T12:00:00Z", -23.44 to -0.5, true))) {
            fixClock(utc)
            boundary.clock = NtpClock.instance
            boundary.updatePositions()
            assertEquals(79, boundary.points.count { it != null })
            boundary.points.forEach {
                val d = degreesBetween(it, sun.first, sun.second)
                assertTrue("$utc $it $d", d in 89.8..91.6)
            }
            assertEquals(darkNorth, boundary.northward)
            assertEquals(if (darkNorth) 85.0 else -85.0, boundary.poleLatitude, 0.0)
            // three shapes along the whole edge, each closed at the pole
            val shapes = (0..2).map { boundary.getBoundaryPoints(it) }
            assertEquals(boundary.points.toList(), shapes[0].dropLast(2) + shapes[1].drop(1).dropLast(2) + shapes[2].drop(1).dropLast(3))
            shapes.forEach { assertEquals(boundary.poleLatitude, it.last().latitude, 0.0) }
        }
    }
}
