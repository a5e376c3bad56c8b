// Stand-in for Google Maps' MapsInitializer (Play Services are not served here): the plain map
// stand-in has a single renderer, reported as the one asked for (the latest by default).
package com.google.android.gms.maps

import android.content.Context

object MapsInitializer {
    enum class Renderer { LATEST, LEGACY }

    @JvmStatic
    fun initialize(context: Context, renderer: Renderer?, callback: OnMapsSdkInitializedCallback?): Int {
        callback?.onMapsSdkInitialized(renderer ?: Renderer.LATEST)
        return 0
    }
}
