// Stand-in for Google Maps' UiSettings (Play Services are not served here): the plain map draws no toolbar or compass, so these are only kept.
package com.google.android.gms.maps

class UiSettings internal constructor() {
    var isMapToolbarEnabled: Boolean = true
    var isCompassEnabled: Boolean = true
}
