// Stand-in for Google Maps' BitmapDescriptorFactory (Play Services are not served here): makes marker icons.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

object BitmapDescriptorFactory {
    /** The bitmap is drawn at its own pixel size. */
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor = BitmapDescriptor(image, 0)

    /** A drawable resource of the app (bitmap or XML), drawn at its size for the screen density. */
    @JvmStatic
    fun fromResource(resourceId: Int): BitmapDescriptor = BitmapDescriptor(null, resourceId)

    /** The plain map's default marker: a red pin. */
    @JvmStatic
    fun defaultMarker(): BitmapDescriptor = BitmapDescriptor(null, 0)
}
