package util

import com.belranex.issonlive.ISSOnLiveApplication
import data.IssEvent
import data.IssEvent.EventType
import tracking.OrbitCalculator
import tracking.PoliSatTracker

/**
 * The coming events of the ISS in time order: its next orbital sunrise and sunset and, over the
 * user's location, the next night sighting (a visible pass) and the next day pass (one not seen).
 */
class EventCalendar {
    private val events = ArrayList<IssEvent>()

    fun load() {
        val tracker = PoliSatTracker(ISSOnLiveApplication.getSatellite())
        events.clear()
        tracker.getNextSunrise(null).marcaDeTiempo?.let { events.add(IssEvent(EventType.SUNRISE, it.time)) }
        tracker.getNextSunset(null).marcaDeTiempo?.let { events.add(IssEvent(EventType.SUNSET, it.time)) }
        tracker.findPasses(0, 30.0, true, true).firstOrNull()?.let {
            events.add(IssEvent(EventType.SIGHTING_NIGHT, it.aos.position.toMillis()))
        }
        var pass = OrbitCalculator.findNextPass(tracker, 0, 30)
        while (pass != null && pass.visible) pass = OrbitCalculator.findNextPass(tracker, pass.los.position.toMillis(), 30)
        pass?.let { events.add(IssEvent(EventType.SIGHTING_DAY, it.aos.position.toMillis())) }
        events.sortBy { it.time }
    }

    /** The i-th coming event, or null past the last. */
    operator fun get(i: Int): IssEvent? = events.getOrNull(i)
}
