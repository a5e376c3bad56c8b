// Stand-in for Google Maps' CameraUpdate (Play Services are not served here): a camera move for the plain map, made by CameraUpdateFactory.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/** Either a target (with a zoom, or keeping the current one) or bounds to fit with a padding in pixels. */
class CameraUpdate internal constructor(
    internal val target: LatLng?,
    internal val zoom: Float?,
    internal val bounds: LatLngBounds?,
    internal val padding: Int,
)
