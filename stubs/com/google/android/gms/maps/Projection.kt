// Stand-in for Google Maps' Projection (Play Services are not served here): converts between the plain map's screen pixels and LatLng.
package com.google.android.gms.maps

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import com.google.android.gms.maps.model.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sinh
import kotlin.math.tan

/**
 * A snapshot of the camera (Web Mercator, 256 dp tiles, 2^zoom tiles across the world) over a
 * view of the given size: the camera target sits at the centre of the view less its padding.
 * Longitudes wrap to the copy of the world nearest the target.
 */
class Projection internal constructor(
    private val target: LatLng,
    zoom: Float,
    width: Int,
    height: Int,
    padding: Rect,
    tileSize: Float,
) {
    /** World size in pixels. */
    private val scale = tileSize * 2.0.pow(zoom.toDouble())
    private val centerX = padding.left + (width - padding.left - padding.right) / 2.0
    private val centerY = padding.top + (height - padding.top - padding.bottom) / 2.0

    fun toScreenLocation(location: LatLng): Point {
        val p = toScreen(location)
        return Point(p.x.roundToInt(), p.y.roundToInt())
    }

    fun fromScreenLocation(point: Point): LatLng = fromScreen(point.x.toFloat(), point.y.toFloat())

    internal fun toScreen(location: LatLng): PointF {
        var dx = Mercator.x(location.longitude) - Mercator.x(target.longitude)
        dx -= floor(dx + 0.5)
        val dy = Mercator.y(location.latitude) - Mercator.y(target.latitude)
        return PointF((centerX + dx * scale).toFloat(), (centerY + dy * scale).toFloat())
    }

    internal fun fromScreen(x: Float, y: Float): LatLng {
        var mx = Mercator.x(target.longitude) + (x - centerX) / scale
        mx -= floor(mx)
        val my = (Mercator.y(target.latitude) + (y - centerY) / scale).coerceIn(0.0, 1.0)
        return LatLng(Mercator.latitude(my), Mercator.longitude(mx))
    }

    /** How many pixels [meters] on the ground span at [latitude]. */
    internal fun metersToPixels(meters: Double, latitude: Double): Float {
        val metersPerPixel = cos(Math.toRadians(latitude)) * 2 * PI * EARTH_RADIUS / scale
        return (meters / metersPerPixel).toFloat()
    }

    private companion object {
        const val EARTH_RADIUS = 6378137.0
    }
}

/** Web Mercator in world units: x from 0 (180° W) to 1, y from 0 (85.05° N) to 1 (85.05° S). */
internal object Mercator {
    private const val MAX_LATITUDE = 85.05112878

    fun x(longitude: Double): Double = (longitude + 180.0) / 360.0

    fun y(latitude: Double): Double {
        val phi = Math.toRadians(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        return 0.5 - ln(tan(PI / 4 + phi / 2)) / (2 * PI)
    }

    fun longitude(x: Double): Double = x * 360.0 - 180.0

    fun latitude(y: Double): Double = Math.toDegrees(atan(sinh(PI * (1 - 2 * y))))
}
