package orbit

import java.util.Date

/** The time of an orbital sunrise or sunset; null when none comes within the search. */
class Overpass(val marcaDeTiempo: Date?)
