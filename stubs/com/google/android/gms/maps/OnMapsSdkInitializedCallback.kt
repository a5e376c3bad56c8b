// Stand-in for Google Maps' OnMapsSdkInitializedCallback (Play Services are not served here).
package com.google.android.gms.maps

fun interface OnMapsSdkInitializedCallback {
    fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer)
}
