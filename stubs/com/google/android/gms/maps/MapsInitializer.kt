// Stand-in for Google Maps' MapsInitializer (Play Services are not served here).
package com.google.android.gms.maps

object MapsInitializer {
    enum class Renderer { LATEST, LEGACY }
}
