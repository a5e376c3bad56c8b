// Stand-in for Google Maps' CameraPosition (Play Services are not served here): where the plain map's camera looks (no tilt, no bearing).
package com.google.android.gms.maps.model

data class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
