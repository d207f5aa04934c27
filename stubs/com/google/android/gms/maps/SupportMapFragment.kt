/*
 * Stand-in for Google Maps' fragment (com.google.android.gms.maps.SupportMapFragment and
 * OnMapReadyCallback), whose renderer lives in Play services: a plain view that draws the map's
 * camera area as a flat latitude/longitude grid in a colour per map type, with the shapes and
 * markers on it, and a my-location button holder; getMapAsync answers once the view exists.
 */
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val waiting = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = MapCanvas(inflater.context)
        map = GoogleMap(view).also { view.map = it }
        val buttons = FrameLayout(inflater.context)
        buttons.addView(View(inflater.context).apply { tag = "GoogleMapMyLocationButton" })
        view.addView(buttons)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        answer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        map = null
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        waiting += callback
        answer()
    }

    private fun answer() {
        Handler(Looper.getMainLooper()).post {
            val map = map ?: return@post
            while (waiting.isNotEmpty()) waiting.removeAt(0).onMapReady(map)
        }
    }

    private class MapCanvas(context: Context) : FrameLayout(context) {
        lateinit var map: GoogleMap
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        init { setWillNotDraw(false) }

        override fun onDraw(canvas: Canvas) {
            // Any style gives the same dark background and its JSON is never read, whereas the
            // real map applies the style's rules.
            canvas.drawColor(when (map.mapType) {
                GoogleMap.MAP_TYPE_SATELLITE -> 0xFF1B2A3A.toInt()
                GoogleMap.MAP_TYPE_TERRAIN -> 0xFFB5C99A.toInt()
                else -> if (map.style != null) 0xFF263238.toInt() else 0xFFAAD3DF.toInt()
            })
            val density = resources.displayMetrics.density
            // degrees to pixels: 256 dp span the world at zoom 0, as on the real map
            val scale = 256 * density * 2.0.pow(map.cameraPosition.zoom.toDouble()) / 360
            val center = map.cameraPosition.target
            // each point is taken the short way round from the one before
            fun path(points: List<LatLng>) = Path().apply {
                var lon = 0.0
                points.forEachIndexed { i, point ->
                    lon = if (i == 0) wrap(point.longitude - center.longitude) else lon + wrap(point.longitude - points[i - 1].longitude)
                    val x = (width / 2 + lon * scale).toFloat()
                    // Latitude is scaled linearly, like longitude, whereas the real map uses Web
                    // Mercator, so shapes far from the equator come out flatter here.
                    val y = (height / 2 - (point.latitude - center.latitude) * scale).toFloat()
                    if (i == 0) moveTo(x, y) else lineTo(x, y)
                }
            }
            fun draw(points: List<LatLng>, color: Int, fill: Boolean, width: Float = density) {
                paint.color = color
                paint.style = if (fill) Paint.Style.FILL else Paint.Style.STROKE
                paint.strokeWidth = width
                canvas.drawPath(path(points), paint)
            }
            for (p in map.polygons) if (p.isVisible) draw(p.points, p.fillColor, true)
            for (c in map.circles) if (c.isVisible) {
                // Metres become degrees at one fixed rate on both axes, so away from the equator a
                // circle spans fewer degrees of longitude than the real one.
                val ring = (0..36).map { val a = Math.toRadians(it * 10.0); val d = c.radius / 111195
                    LatLng(c.center.latitude + d * cos(a), c.center.longitude + d * sin(a)) }
                draw(ring, c.fillColor, true)
                draw(ring, c.strokeColor, false)
            }
            for (l in map.polylines) if (l.isVisible) draw(l.points, l.color, false, l.width)
            for (m in map.markers) if (m.isVisible) {
                paint.style = Paint.Style.FILL
                paint.color = Color.HSVToColor(floatArrayOf(m.icon.hue, 1f, 1f))
                canvas.drawCircle((width / 2 + wrap(m.position.longitude - center.longitude) * scale).toFloat(),
                    (height / 2 - (m.position.latitude - center.latitude) * scale).toFloat(), 6 * density, paint)
            }
        }

        private fun wrap(d: Double) = ((d + 540) % 360) - 180
    }
}
