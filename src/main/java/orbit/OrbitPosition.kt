package orbit

/**
 * The satellite at [time] (ms since 1970): the point below it (degrees), its altitude (km) and
 * speed (km/s); seen from the observer, when one is set: elevation and azimuth (degrees), in the
 * Earth's shadow ([eclipsed]), [visible] in a dark sky.
 */
class OrbitPosition(
    val latitude: Double, val longitude: Double, val altitude: Double, val time: Long, val speed: Double,
    val elevation: Double, val azimuth: Double, val eclipsed: Boolean, val visible: Boolean
)
