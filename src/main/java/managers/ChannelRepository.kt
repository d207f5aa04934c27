package managers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.VideoChannel
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL

/**
 * The channel list: a JSON array of channels (id, name, url, castUrl, imageUrl) served at [url],
 * the setting R.string.url_video_channels that VideoChannelManager hands in.
 */
object ChannelRepository {
    var url = ""

    /** Fetches the list off the main thread and hands it to [onResult] on the main thread; empty when it cannot be had. */
    fun requestChannels(onResult: (List<VideoChannel>) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) { onResult(fetchChannels() ?: emptyList()) }
    }

    /** The list as the server has it now, or null when it cannot be read. */
    suspend fun fetchChannels(): List<VideoChannel>? = withContext(Dispatchers.IO) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 8000
            connection.readTimeout = 8000
            val json = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
            (0 until json.length()).map { i ->
                val c = json.getJSONObject(i)
                VideoChannel(c.getInt("id"), c.getString("name"), c.getString("url"),
                    c.optString("castUrl"), c.optString("imageUrl"))
            }
        } catch (e: Exception) {
            null
        }
    }
}
