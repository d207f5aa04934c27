/*
 * Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model), whose library is not used
 * here because its renderer lives in Play services: a point given by latitude and longitude in
 * degrees.
 */
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
