package tracking

import orbit.Pass

/** Passes of the ISS over the observer of a tracker. */
object OrbitCalculator {
    /**
     * The next pass above 10° over [tracker]'s observer from [start] (ms since 1970, 0: now) within
     * [days] days, or null when none comes or no observer is known.
     */
    @JvmStatic
    fun findNextPass(tracker: PoliSatTracker, start: Long, days: Int): Pass? =
        tracker.findPasses(start, days.toDouble(), true, false).firstOrNull()
}
