package model

/**
 * One event of the events feed: its image's URL, its start ("yyyy-MM-dd HH:mm:ss", empty when it
 * has none) in its time zone (e.g. "Europe/Madrid"), and its text.
 */
data class EventItem(val img: String?, val time: String?, val zone: String?, val text: String?)
