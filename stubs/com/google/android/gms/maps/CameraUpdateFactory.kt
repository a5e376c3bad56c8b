// Stand-in for Google Maps' CameraUpdateFactory (Play Services are not served here): makes camera moves for the plain map.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

object CameraUpdateFactory {
    /** Centres on [latLng], keeping the zoom. */
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = CameraUpdate(latLng, null, null, 0)

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate = CameraUpdate(latLng, zoom, null, 0)

    /**
     * Centres on [bounds] at the largest zoom that shows them whole, [padding] pixels inside each
     * edge of the map (less the map's own padding).
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = CameraUpdate(null, null, bounds, padding)
}
