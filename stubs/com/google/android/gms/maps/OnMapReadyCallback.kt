// Stand-in for Google Maps' OnMapReadyCallback (Play Services are not served here).
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
