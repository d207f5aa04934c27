/*
 * Stand-in for Google Maps' map (com.google.android.gms.maps.GoogleMap), whose renderer lives in
 * Play services, which these machines lack: it keeps the camera, map type, style, listeners,
 * markers and shapes that the app sets, so that they can be read back, and has its view
 * (SupportMapFragment) draw them plainly.
 */
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions

class GoogleMap internal constructor(private val view: View) {
    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
    }

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    var mapType = MAP_TYPE_NORMAL
        set(value) { field = value; view.invalidate() }
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    var style: MapStyleOptions? = null
        private set
    /**
     * The click listeners are only stored: the map's view handles no touches, so neither is ever
     * called, unlike on the real map.
     */
    var onMapClickListener: OnMapClickListener? = null
        private set
    var onMarkerClickListener: OnMarkerClickListener? = null
        private set
    val markers = ArrayList<Marker>()
    val polylines = ArrayList<Polyline>()
    val circles = ArrayList<Circle>()
    val polygons = ArrayList<Polygon>()
    val tileOverlays = ArrayList<TileOverlay>()

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
        view.invalidate()
    }

    /** Moves at once: there is no animation to wait for, so the move ends here. */
    fun animateCamera(update: CameraUpdate, callback: CancelableCallback? = null) {
        moveCamera(update)
        callback?.onFinish()
    }

    /**
     * Always returns true without parsing the JSON; the real map returns false when the style
     * can't be parsed.
     */
    fun setMapStyle(style: MapStyleOptions?): Boolean {
        this.style = style
        return true
    }

    fun setOnMapClickListener(listener: OnMapClickListener?) { onMapClickListener = listener }
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { onMarkerClickListener = listener }

    fun addMarker(options: MarkerOptions) = Marker(options.position, options.icon).also { markers += it; view.invalidate() }
    /**
     * Unlike addMarker, adding a shape doesn't invalidate the view, so it shows only at the next
     * redraw; the real map draws it at once.
     */
    fun addPolyline(options: PolylineOptions) = Polyline(options.points, options.color, options.width).also { polylines += it }
    fun addCircle(options: CircleOptions) = Circle(options.center, options.radius, options.strokeColor, options.fillColor).also { circles += it }
    fun addPolygon(options: PolygonOptions) = Polygon(options.points, options.fillColor).also { polygons += it }
    fun addTileOverlay(options: TileOverlayOptions) =
        TileOverlay(options.tileProvider, options.transparency, options.visible).also { tileOverlays += it }
}
