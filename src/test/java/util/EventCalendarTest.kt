/*
 * Loads an EventCalendar with the clock fixed, the fixture ISS set and a manual location in
 * Madrid. It checks the first eight events by type and time in order and that there is no ninth,
 * then moves the clock and loads again. The sunset, sunrise and pass times are the same ones
 * PoliSatTrackerTest checks.
 */
package util

import android.app.Application
import com.belranex.issonlive.ISSOnLiveApplication
import data.IssEvent.EventType.SIGHTING_DAY
import data.IssEvent.EventType.SIGHTING_NIGHT
import data.IssEvent.EventType.SUNRISE
import data.IssEvent.EventType.SUNSET
import orbit.ISS
import orbit.fixClock
import orbit.ms
import orbit.setUserLocation
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Reference values: see orbit/OrbitFixtures.kt. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventCalendarTest {
    @After fun reset() {
        fixClock(null)
        setUserLocation(RuntimeEnvironment.getApplication(), null, null)
    }

    @Test fun comingEventsInTimeOrder() {
        fixClock("2026-12-16T12:00:00Z")
        // Set before load(), so the calendar works on the fixture set.
        ISSOnLiveApplication.issTLE = ISS
        setUserLocation(RuntimeEnvironment.getApplication(), 40.4168f, -3.7038f)
        val calendar = EventCalendar()
        calendar.load()
        // The !! fails if fewer than eight events were loaded.
        val events = (0..7).map { calendar[it]!! }
        assertEquals(listOf(SUNSET, SUNRISE, SUNSET, SUNRISE, SIGHTING_DAY, SIGHTING_NIGHT, SIGHTING_NIGHT, SIGHTING_DAY), events.map { it.type })
        listOf("12:49:13", "13:25:01", "14:22:08", "14:57:56", "15:45:54", "17:20:59", "18:59:22", "20:37:48").forEachIndexed { i, t ->
            assertEquals(ms("2026-12-16T${t}Z"), events[i].time.toDouble(), 3000.0)
        }
        // Exactly eight events lie ahead from 12:00.
        assertNull(calendar[8])
        // during the night pass of 17:20:59 the sunset of 17:27:58 is the first event to come
        fixClock("2026-12-16T17:23:00Z")
        // Loaded again after the clock moves, because the first event is checked against the new
        // time: the 17:20:59 pass has already begun and so is not first.
        calendar.load()
        assertEquals(SUNSET, calendar[0]!!.type)
        assertEquals(ms("2026-12-16T17:27:58Z"), calendar[0]!!.time.toDouble(), 3000.0)
    }
}
