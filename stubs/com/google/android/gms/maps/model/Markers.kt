/*
 * Stand-in for Google Maps' camera, marker and style models (com.google.android.gms.maps.model),
 * whose library is not used because its renderer lives in Play services: plain holders of what the
 * app sets, and the style read from a raw JSON resource.
 */
package com.google.android.gms.maps.model

import android.content.Context

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)

/** A default marker in a colour given as a hue (0 to 360). */
class BitmapDescriptor internal constructor(val hue: Float)

object BitmapDescriptorFactory {
    const val HUE_RED = 0f
    const val HUE_AZURE = 210f
    fun defaultMarker(hue: Float) = BitmapDescriptor(hue)
}

class MarkerOptions {
    internal var position = LatLng(0.0, 0.0)
    internal var icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)
    fun position(position: LatLng) = apply { this.position = position }
    fun icon(icon: BitmapDescriptor) = apply { this.icon = icon }
}

class Marker internal constructor(var position: LatLng, val icon: BitmapDescriptor) {
    var tag: Any? = null
    var isVisible = true
}

class MapStyleOptions(val json: String) {
    companion object {
        fun loadRawResourceStyle(context: Context, resourceId: Int) =
            MapStyleOptions(context.resources.openRawResource(resourceId).use { String(it.readBytes()) })
    }
}
