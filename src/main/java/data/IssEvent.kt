package data

/** One upcoming event of the ISS at [time] (ms since 1970). */
class IssEvent(val type: EventType, val time: Long) {
    enum class EventType { SUNRISE, SUNSET, SIGHTING_NIGHT, SIGHTING_DAY }
}
