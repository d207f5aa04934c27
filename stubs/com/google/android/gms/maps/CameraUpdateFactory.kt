/*
 * Stand-in for Google Maps' camera moves (com.google.android.gms.maps.CameraUpdate and
 * CameraUpdateFactory): a move to a point, keeping the zoom or setting one.
 */
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    fun newLatLng(target: LatLng) = CameraUpdate { CameraPosition(target, it.zoom) }
    fun newLatLngZoom(target: LatLng, zoom: Float) = CameraUpdate { CameraPosition(target, zoom) }
}
