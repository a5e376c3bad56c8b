// Stand-in for Google Maps' GoogleMap (Play Services are not served here).
package com.google.android.gms.maps

class GoogleMap {
    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4
    }
}
