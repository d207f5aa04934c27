package helpers

import android.os.Handler
import android.os.Looper
import languages.EventLanguages
import model.EventItem
import org.json.JSONArray
import java.net.URL
import kotlin.concurrent.thread

/**
 * The events feed: a JSON array of events (img, time, zone, text) per language, at [url] (the
 * url_events setting, with %s for the language). [load] fetches it off the main thread, keeps it in
 * [events] and hands it to [onEventsLoaded] on the main thread; a failed fetch keeps what was there.
 */
object EventsRepository {
    var url = ""
    var events: List<EventItem> = emptyList()
    var onEventsLoaded: (List<EventItem>) -> Unit = {}

    /** A language that the feed does not offer gets the English events, as its push topic does. */
    fun load(language: String) {
        val address = String.format(url, if (language in EventLanguages.codes) language else "en")
        thread {
            val loaded = try {
                val json = JSONArray(URL(address).readText())
                (0 until json.length()).map { json.getJSONObject(it) }.map {
                    EventItem(it.optString("img"), it.optString("time"), it.optString("zone"), it.optString("text"))
                }
            } catch (e: Exception) {
                return@thread
            }
            Handler(Looper.getMainLooper()).post {
                events = loaded
                onEventsLoaded(loaded)
            }
        }
    }
}
