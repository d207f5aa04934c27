package data

import com.belranex.issonlive.ISSOnLiveApplication
import orbit.Tle
import java.net.URL

/** The ISS's two-line elements: downloaded from [url] (the url_tle setting) and kept in the settings. */
object TleLoader {
    var url = ""

    /**
     * With [stored] false, downloads the set (a name line and the two element lines) and stores
     * it; null when the download fails. With true, the stored set, or null when none is stored.
     */
    fun load(stored: Boolean): Tle? {
        val prefs = ISSOnLiveApplication.prefs
        if (stored) {
            val line1 = prefs.getString("tle1", "")
            return if (line1.isEmpty()) null else Tle(prefs.getString("tle0", ""), line1, prefs.getString("tle2", ""))
        }
        return try {
            val lines = URL(url).readText().lines().filter { it.isNotBlank() }
            val tle = Tle(lines[0].trim(), lines[1].trim(), lines[2].trim())
            prefs.edit().putString("tle0", tle.name).putString("tle1", tle.line1).putString("tle2", tle.line2).apply()
            tle
        } catch (e: Exception) {
            null
        }
    }
}
