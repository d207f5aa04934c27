package orbit

import android.content.Context
import com.belranex.issonlive.ISSOnLiveApplication
import tracking.UserLocationManager
import util.NtpClock
import util.Prefs
import java.time.Instant
import java.util.Date

/*
 * Test data of the orbit tests: the ISS set served by stubs/feeds/tle.txt, the app's clock fixed at
 * a time, the user's location set by hand. The tests' reference values come from satellite.js 6
 * (an independent SGP4, WGS-72) for this set, look angles with the same refraction formula, the
 * Sun from astronomy-engine 2 (shadow: the Sun's disc wholly behind the Earth; dark: Sun < -6°).
 */
val ISS = Tle("ISS (ZARYA)",
    "1 25544U 98067A   26349.87654321  .00015213  00000+0  27310-3 0  9997",
    "2 25544  51.6312 300.1234 0005112 312.4478  47.6124 15.49873214589214")

fun ms(utc: String) = Instant.parse(utc).toEpochMilli().toDouble()

/** Fixes the time that NtpClock gives; null gives the real time again. */
fun fixClock(utc: String?) {
    NtpClock.instance = utc?.let { object : NtpClock(null) { override fun getCurrentDate() = Date(ms(it).toLong()) } }
}

/** Waits until every clock's sync thread is over: its end sets NtpClock.synced. */
fun awaitClockSyncs() = Thread.getAllStackTraces().keys
    .filter { t -> t.stackTrace.any { it.className == "util.NtpClock\$UpdateTime" } }.forEach { it.join() }

/** Sets the user's location by hand (settings LOCATION_*); null: none. */
fun setUserLocation(context: Context, lat: Float?, lon: Float?) {
    ISSOnLiveApplication.prefs = Prefs(context)
    ISSOnLiveApplication.prefs.edit().putBoolean("LOCATION_MANUAL", lat != null)
        .putFloat("LOCATION_LATITUDE", lat ?: 0f).putFloat("LOCATION_LONGITUDE", lon ?: 0f).apply()
    UserLocationManager.requestUserLocation(context) {}
}
