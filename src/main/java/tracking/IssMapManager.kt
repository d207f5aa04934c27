package tracking

import android.content.Context
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.UrlTileProvider
import orbit.OrbitPosition
import util.NtpClock
import java.net.URL
import kotlin.math.acos
import kotlin.math.cos

/**
 * What the Live map shows over the ISS: its marker and the user's (tags "ISS" and "USER"), the
 * orbit track ahead of it, the horizon circles (where the ISS stands above 10°: around the ISS, and
 * around the user, whom a pass reaches when the track crosses it), the night shading and the
 * clouds tiles (setting url_clouds).
 */
class IssMapManager(private val map: GoogleMap, context: Context?, private var showMoonAndDate: Boolean) {
    companion object {
        /** The ISS's mean altitude (km), for the size of the horizon circles. */
        const val ALTITUDE_KM = 420.0
        const val EARTH_RADIUS_KM = 6371.0

        /** Ground distance (m) from the point below a satellite at [altitudeKm] to where it stands [elevation]° high. */
        fun horizonRadius(altitudeKm: Double, elevation: Double): Double {
            val e = Math.toRadians(elevation)
            return (acos(EARTH_RADIUS_KM * cos(e) / (EARTH_RADIUS_KM + altitudeKm)) - e) * EARTH_RADIUS_KM * 1000
        }
    }

    private var issMarker: Marker? = null
    private var userMarker: Marker? = null
    private val horizonOptions = CircleOptions().radius(horizonRadius(ALTITUDE_KM, 10.0))
        .strokeColor(0xFFFFD600.toInt()).fillColor(0x22FFD600)
    private val issHorizon: Circle = map.addCircle(horizonOptions)
    private var userHorizon: Circle? = null
    private val orbitLine = map.addPolyline(PolylineOptions().color(0xFFFF5252.toInt()).width(3f))
    private var orbits: List<OrbitPosition> = emptyList()
    private var showOrbits = true
    private var numOrbits = 1
    private var showHorizons = true

    val cloudsOverlay = context?.getString(R.string.url_clouds)?.let { url ->
        map.addTileOverlay(TileOverlayOptions().tileProvider(object : UrlTileProvider(256, 256) {
            override fun getTileUrl(x: Int, y: Int, zoom: Int) = URL(String.format(url, x, y, zoom))
        }).transparency(if (showMoonAndDate) 0.5f else 0f).visible(false))
    }

    val dayNightOverlay = DayNightOverlay()

    /** The night side: three polygons from the terminator to the dark pole. */
    inner class DayNightOverlay {
        private val boundary = DayNightBoundary()
        private val polygons = (0..2).map { map.addPolygon(PolygonOptions().fillColor(0x55000000)) }

        fun update() {
            boundary.updatePositions()
            polygons.forEachIndexed { mode, polygon -> polygon.points = boundary.getBoundaryPoints(mode) }
        }

        fun show(show: Boolean) = polygons.forEach { it.isVisible = show }
    }

    init {
        issHorizon.isVisible = false
        dayNightOverlay.update()
    }

    fun updateSatPosition(position: LatLng) {
        val marker = issMarker ?: map.addMarker(MarkerOptions().position(position)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).also { it.tag = "ISS"; issMarker = it }
        marker.position = position
        issHorizon.center = position
        issHorizon.isVisible = showHorizons
    }

    fun updateUserPosition(position: LatLng) {
        val marker = userMarker ?: map.addMarker(MarkerOptions().position(position)
            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))).also { it.tag = "USER"; userMarker = it }
        marker.position = position
        val horizon = userHorizon ?: map.addCircle(horizonOptions).also { userHorizon = it }
        horizon.center = position
        horizon.isVisible = showHorizons
    }

    /** The sampled track (PoliSatTracker.computeOrbits); [showOrbits] draws part of it. */
    fun setOrbits(positions: List<OrbitPosition>) {
        orbits = positions
        drawOrbits()
    }

    /** The track of the next [n] orbits from now, or none. */
    fun showOrbits(show: Boolean, n: Int) {
        showOrbits = show
        numOrbits = n
        drawOrbits()
    }

    private fun drawOrbits() {
        // one revolution takes a day over the mean motion (revolutions a day, TLE line 2)
        val period = 86400000 / ISSOnLiveApplication.getSatellite().line2.substring(52, 63).trim().toDouble()
        val now = NtpClock.getInstance(null).getCurrentDate().time
        // the track keeps the orbits chosen ahead: computed again once what is left falls short
        if (orbits.isNotEmpty() && orbits.last().time < now + numOrbits * period)
            orbits = PoliSatTracker(ISSOnLiveApplication.getSatellite()).computeOrbits(0, 0)
        orbitLine.points = orbits.filter { it.time >= now && it.time <= now + numOrbits * period }
            .map { LatLng(it.latitude, it.longitude) }
        orbitLine.isVisible = showOrbits
    }

    fun showDayNight(show: Boolean) = dayNightOverlay.show(show)

    fun showHorizons(show: Boolean) {
        showHorizons = show
        issHorizon.isVisible = show && issMarker != null
        userHorizon?.isVisible = show
    }

    /** With the moon and date shown over the map, the clouds let half of it through. */
    fun setShowMoonAndDate(show: Boolean) {
        showMoonAndDate = show
        cloudsOverlay?.transparency = if (show) 0.5f else 0f
    }

    /** Follows the time: the night side moves on and the track starts at the ISS again. */
    fun refresh() {
        dayNightOverlay.update()
        drawOrbits()
    }

    /** Nothing of the manager runs between the fragment's calls (refresh is called, not scheduled), so there is nothing to stop. */
    fun stop() {}
}
