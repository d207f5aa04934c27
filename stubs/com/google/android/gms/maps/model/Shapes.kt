/*
 * Stand-in for Google Maps' shapes and tile overlays (com.google.android.gms.maps.model), whose
 * library is not used because its renderer lives in Play services: plain holders of the points,
 * sizes, colours and visibility that the app sets. Tiles are not fetched: nothing here renders
 * them; the overlay keeps its tile provider.
 */
package com.google.android.gms.maps.model

import java.net.URL

class PolylineOptions {
    internal val points = ArrayList<LatLng>()
    internal var color = 0xFF000000.toInt()
    internal var width = 10f
    fun addAll(points: Iterable<LatLng>) = apply { this.points += points }
    fun color(color: Int) = apply { this.color = color }
    fun width(width: Float) = apply { this.width = width }
}

class Polyline internal constructor(var points: List<LatLng>, val color: Int, val width: Float) {
    var isVisible = true
}

class CircleOptions {
    internal var center = LatLng(0.0, 0.0)
    internal var radius = 0.0
    internal var strokeColor = 0xFF000000.toInt()
    internal var fillColor = 0
    fun center(center: LatLng) = apply { this.center = center }
    /** In metres. */
    fun radius(radius: Double) = apply { this.radius = radius }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun fillColor(color: Int) = apply { fillColor = color }
}

class Circle internal constructor(var center: LatLng, var radius: Double, val strokeColor: Int, val fillColor: Int) {
    var isVisible = true
}

class PolygonOptions {
    internal val points = ArrayList<LatLng>()
    internal var fillColor = 0
    fun addAll(points: Iterable<LatLng>) = apply { this.points += points }
    fun fillColor(color: Int) = apply { fillColor = color }
}

class Polygon internal constructor(var points: List<LatLng>, val fillColor: Int) {
    var isVisible = true
}

/** Tiles of [width] x [height] pixels, each fetched from the URL that [getTileUrl] gives. */
abstract class UrlTileProvider(val width: Int, val height: Int) {
    abstract fun getTileUrl(x: Int, y: Int, zoom: Int): URL?
}

class TileOverlayOptions {
    internal var tileProvider: UrlTileProvider? = null
    internal var transparency = 0f
    internal var visible = true
    fun tileProvider(provider: UrlTileProvider) = apply { tileProvider = provider }
    fun transparency(transparency: Float) = apply { this.transparency = transparency }
    fun visible(visible: Boolean) = apply { this.visible = visible }
}

class TileOverlay internal constructor(val tileProvider: UrlTileProvider?, var transparency: Float, var isVisible: Boolean)
