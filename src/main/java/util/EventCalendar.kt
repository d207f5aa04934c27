package util

import com.belranex.issonlive.ISSOnLiveApplication
import data.IssEvent
import data.IssEvent.EventType
import orbit.Pass
import tracking.OrbitCalculator
import tracking.PoliSatTracker

/**
 * The coming events of the ISS in time order: its next two orbital sunrises and sunsets and, over
 * the user's location, its next two night sightings (visible passes) and day passes (ones not
 * seen), so that once an event has rung the next one of its type is still here.
 */
class EventCalendar {
    private val events = ArrayList<IssEvent>()

    fun load() {
        val tracker = PoliSatTracker(ISSOnLiveApplication.getSatellite())
        events.clear()
        generateSequence(tracker.getNextSunrise(null).marcaDeTiempo) { tracker.getNextSunrise(it).marcaDeTiempo }
            .take(2).forEach { events.add(IssEvent(EventType.SUNRISE, it.time)) }
        generateSequence(tracker.getNextSunset(null).marcaDeTiempo) { tracker.getNextSunset(it).marcaDeTiempo }
            .take(2).forEach { events.add(IssEvent(EventType.SUNSET, it.time)) }
        generateSequence(nextPass(tracker, 0, true)) { nextPass(tracker, it.los.date.toMillis(), true) }
            .take(2).forEach { events.add(IssEvent(EventType.SIGHTING_NIGHT, it.aos.date.toMillis())) }
        generateSequence(nextPass(tracker, 0, false)) { nextPass(tracker, it.los.date.toMillis(), false) }
            .take(2).forEach { events.add(IssEvent(EventType.SIGHTING_DAY, it.aos.date.toMillis())) }
        // only the events to come: a pass in progress has begun already
        val now = NtpClock.getInstance(null).currentDate.time
        events.removeAll { it.time < now }
        events.sortBy { it.time }
    }

    /** The next visible pass from [start], or with [visible] false the next one not seen. */
    private fun nextPass(tracker: PoliSatTracker, start: Long, visible: Boolean): Pass? {
        if (visible) return tracker.findPasses(start, 30.0, true, true).firstOrNull()
        var pass = OrbitCalculator.findNextPass(tracker, start, 30)
        while (pass != null && pass.visible) pass = OrbitCalculator.findNextPass(tracker, pass.los.date.toMillis(), 30)
        return pass
    }

    /** The i-th coming event, or null past the last. */
    operator fun get(i: Int): IssEvent? = events.getOrNull(i)
}
