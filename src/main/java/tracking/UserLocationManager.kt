package tracking

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R

/**
 * The user's location: the one set by hand in the options (LOCATION_MANUAL, LOCATION_LATITUDE,
 * LOCATION_LONGITUDE), else the device's last fix and then its next one, which need the location
 * permission.
 */
object UserLocationManager {
    var hasLocation = false
        private set
    var latitude = 0.0
        private set
    var longitude = 0.0
        private set
    var altitude = 0.0
        private set

    fun hasLocationPermission(context: Context) =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** Looks the location up again; [onResult] gets true when one is known, and again when the device's next fix comes. */
    fun requestUserLocation(context: Context, onResult: (Boolean?) -> Unit) {
        val prefs = ISSOnLiveApplication.prefs
        hasLocation = false
        if (prefs.getBoolean("LOCATION_MANUAL", false)) {
            set(prefs.getFloat("LOCATION_LATITUDE", 0f).toDouble(), prefs.getFloat("LOCATION_LONGITUDE", 0f).toDouble(), 0.0)
        } else if (hasLocationPermission(context)) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time }?.let { set(it.latitude, it.longitude, it.altitude) }
            // The device is asked for a fix too: when it comes, onResult hears of it again.
            locationManager.getBestProvider(Criteria(), true)?.let { provider ->
                locationManager.requestSingleUpdate(provider, { set(it.latitude, it.longitude, it.altitude); onResult(true) }, Looper.getMainLooper())
            }
        }
        onResult(hasLocation)
    }

    private fun set(lat: Double, lon: Double, alt: Double) {
        latitude = lat
        longitude = lon
        altitude = alt
        hasLocation = true
    }

    /** Without the permission and without a location set by hand, says how to give one. */
    fun showDialogNoLocationIfRequired(activity: Activity) {
        if (hasLocationPermission(activity) || ISSOnLiveApplication.prefs.getBoolean("LOCATION_MANUAL", false)) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.nolocation_title)
            .setMessage(R.string.nolocation_text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
