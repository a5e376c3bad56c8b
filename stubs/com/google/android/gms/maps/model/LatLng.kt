// Stand-in for Google Maps' LatLng (Play Services are not served here): a latitude/longitude pair.
package com.google.android.gms.maps.model

/**
 * Not clamped or wrapped, unlike the real LatLng.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
