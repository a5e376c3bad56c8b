/*
 * Gives the current window bounds from window metrics on API 30 and later, and otherwise from the
 * default display size placed at origin 0,0.
 */
package fr.weldavo.elverix.extensions

import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager

@Suppress("DEPRECATION")
fun WindowManager.getWindowBounds(): Rect {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        currentWindowMetrics.bounds
    } else {
        val size = Point()
        defaultDisplay.getSize(size)
        Rect(0, 0, size.x, size.y)
    }
}
