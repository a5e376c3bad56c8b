// Stand-in for Google Maps' BitmapDescriptor (Play Services are not served here): a marker icon, a bitmap or a drawable resource.
package com.google.android.gms.maps.model

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log

/** Made by [BitmapDescriptorFactory]. A resource is decoded the first time the map draws it. */
class BitmapDescriptor internal constructor(private var bitmap: Bitmap?, private val resourceId: Int) {
    private var decoded = false

    /** Null for the default marker, and for a resource that cannot be found (logged). */
    internal fun bitmap(context: Context): Bitmap? {
        if (!decoded && resourceId != 0) {
            decoded = true
            bitmap = try {
                decode(context)
            } catch (e: Resources.NotFoundException) {
                Log.w("BitmapDescriptor", "No marker icon resource 0x${Integer.toHexString(resourceId)}", e)
                null
            }
        }
        return bitmap
    }

    /**
     * Unlike the real factory, vector and other XML drawables work here.
     */
    private fun decode(context: Context): Bitmap {
        // vector and other XML drawables are drawn into a bitmap of their intrinsic size
        val drawable = context.resources.getDrawable(resourceId, context.theme)
        val fallback = (24 * context.resources.displayMetrics.density).toInt()
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: fallback
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: fallback
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(it))
        }
    }
}
