// Part of the Google Maps stand-in (Play Services are not served here): the view a SupportMapFragment shows, which draws its GoogleMap and turns touches into the map's listener calls.
package com.google.android.gms.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.pow

/** See [GoogleMap] for what it draws and how touches are handled. */
internal class PlainMapView(context: Context) : View(context) {
    private val density = resources.displayMetrics.density

    /** One Web Mercator tile, in pixels. */
    val tileSize = 256f * density

    val map = GoogleMap(this)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val touchSlop = 8f * density
    private val defaultIcon: Bitmap by lazy { drawDefaultIcon() }

    /** The marker being dragged, and where the finger holds it (marker minus finger, in pixels). */
    private var dragged: Marker? = null
    private val grab = PointF()

    /**
     * Only taps, long presses and one-finger pans are handled here, with no fling. Google Maps
     * also zooms on a double tap, keeps panning after a fling, and rotates and tilts the map.
     */
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            tap(e.x, e.y)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            longPress(e.x, e.y)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (dragged == null) {
                val center = map.projection.toScreen(map.target)
                map.moveTo(map.projection.fromScreen(center.x + distanceX, center.y + distanceY))
            }
            return true
        }
    })

    private val pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The scale factor converts to zoom levels by base-2 log. For example, fingers
            // spreading to twice their distance give a factor of 2, which adds exactly one zoom
            // level, the same scaling per level as Google Maps.
            map.moveTo(map.target, map.zoom + (ln(detector.scaleFactor.toDouble()) / ln(2.0)).toFloat())
            return true
        }
    })

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        map.onSizeChanged()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragged?.let { marker ->
            when (event.actionMasked) {
                MotionEvent.ACTION_MOVE -> drag(marker, event.x, event.y, moving = true)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    dragged = null
                    drag(marker, event.x, event.y, moving = false)
                    if (marker in map.markers) {
                        map.markerDragListener?.onMarkerDragEnd(marker)
                    }
                }
            }
        }
        pinch.onTouchEvent(event)
        gestures.onTouchEvent(event)
        return true
    }

    private fun tap(x: Float, y: Float) {
        markerAt(x, y)?.let { marker ->
            if (map.markerClickListener?.onMarkerClick(marker) != true) {
                // Google Maps, by default, also opens the marker's info window as it centres the
                // camera. This stub only centres the camera and never shows an info window.
                map.moveCamera(CameraUpdateFactory.newLatLng(marker.position))
            }
            return
        }
        polylineAt(x, y)?.let { polyline ->
            map.polylineClickListener?.onPolylineClick(polyline)
            return
        }
        map.mapClickListener?.onMapClick(map.projection.fromScreen(x, y))
    }

    private fun longPress(x: Float, y: Float) {
        val marker = markerAt(x, y)
        if (marker != null && marker.isDraggable) {
            val at = map.projection.toScreen(marker.position)
            grab.set(at.x - x, at.y - y)
            dragged = marker
            parent?.requestDisallowInterceptTouchEvent(true)
            map.markerDragListener?.onMarkerDragStart(marker)
        } else {
            map.mapLongClickListener?.onMapLongClick(map.projection.fromScreen(x, y))
        }
    }

    private fun drag(marker: Marker, x: Float, y: Float, moving: Boolean) {
        if (marker !in map.markers) {
            dragged = null
            return
        }
        marker.position = map.projection.fromScreen(x + grab.x, y + grab.y)
        if (moving) {
            map.markerDragListener?.onMarkerDrag(marker)
        }
    }

    /** The topmost marker whose icon (widened by the touch slop) covers the point. */
    private fun markerAt(x: Float, y: Float): Marker? {
        val projection = map.projection
        return drawOrder(map.markers) { it.zIndex }.lastOrNull { marker ->
            iconBounds(marker, projection).apply { inset(-touchSlop, -touchSlop) }.contains(x, y)
        }
    }

    /** The topmost visible clickable polyline passing within half its width (plus the slop) of the point. */
    private fun polylineAt(x: Float, y: Float): Polyline? {
        val projection = map.projection
        return drawOrder(map.polylines) { it.zIndex }.lastOrNull { polyline ->
            polyline.isClickable && polyline.isVisible &&
                polyline.points.map { projection.toScreen(it) }.zipWithNext().any { (a, b) ->
                    distanceToSegment(x, y, a, b) <= polyline.width / 2 + touchSlop
                }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val projection = map.projection
        drawBackground(canvas)
        val shapes = drawOrder(map.polylines + map.circles) { if (it is Polyline) it.zIndex else (it as Circle).zIndex }
        for (shape in shapes) {
            if (shape is Polyline) drawPolyline(canvas, shape, projection) else drawCircle(canvas, shape as Circle, projection)
        }
        for (marker in drawOrder(map.markers) { it.zIndex }) {
            canvas.drawBitmap(iconOf(marker), null, iconBounds(marker, projection), null)
        }
    }

    /** A plain colour per map type, with the tile grid of the current zoom (none for MAP_TYPE_NONE). */
    private fun drawBackground(canvas: Canvas) {
        // Google Maps draws map tiles with roads and labels for each map type. This stub draws
        // only a flat colour and a tile grid per type, so satellite and hybrid look alike apart
        // from the grid colour.
        val (ground, lines) = when (map.mapType) {
            GoogleMap.MAP_TYPE_NONE -> Color.rgb(240, 240, 240) to Color.TRANSPARENT
            GoogleMap.MAP_TYPE_SATELLITE -> Color.rgb(46, 59, 44) to Color.rgb(62, 76, 58)
            GoogleMap.MAP_TYPE_TERRAIN -> Color.rgb(221, 232, 204) to Color.rgb(190, 206, 166)
            GoogleMap.MAP_TYPE_HYBRID -> Color.rgb(46, 59, 44) to Color.rgb(200, 200, 170)
            else -> Color.rgb(242, 239, 233) to Color.rgb(216, 210, 198)
        }
        canvas.drawColor(ground)
        if (lines == Color.TRANSPARENT) return
        paint.reset()
        paint.color = lines
        paint.strokeWidth = density
        // tiles of the integer zoom below the camera's, at their size on screen
        val tile = tileSize * 2.0.pow((map.zoom - floor(map.zoom)).toDouble()).toFloat()
        val origin = map.projection.toScreen(map.target)
        val worldX = (Mercator.x(map.target.longitude) * tileSize * 2.0.pow(map.zoom.toDouble())).toFloat()
        val worldY = (Mercator.y(map.target.latitude) * tileSize * 2.0.pow(map.zoom.toDouble())).toFloat()
        var x = origin.x - worldX.mod(tile)
        while (x > 0) x -= tile
        while (x < width) {
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            x += tile
        }
        var y = origin.y - worldY.mod(tile)
        while (y > 0) y -= tile
        while (y < height) {
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
            y += tile
        }
    }

    private fun drawPolyline(canvas: Canvas, polyline: Polyline, projection: Projection) {
        val points = polyline.points
        if (!polyline.isVisible || points.size < 2) return
        path.reset()
        points.forEachIndexed { i, point ->
            val p = projection.toScreen(point)
            if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        }
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.color = polyline.color
        paint.strokeWidth = polyline.width
        paint.strokeJoin = Paint.Join.ROUND
        paint.pathEffect = dashes(polyline)
        canvas.drawPath(path, paint)
    }

    /** Dots as long as the line is wide, gaps as given; null for a solid line. */
    private fun dashes(polyline: Polyline): DashPathEffect? {
        val pattern = polyline.pattern?.takeIf { it.isNotEmpty() } ?: return null
        val intervals = mutableListOf<Float>()
        for (item in pattern) {
            val drawn = item is Dot
            val length = if (item is Gap) item.length else polyline.width
            // intervals alternate drawn (even indexes) and skipped (odd); merge steps of one kind
            if (intervals.isNotEmpty() && (intervals.size % 2 == 1) == drawn) {
                intervals[intervals.size - 1] += length
            } else {
                if (intervals.isEmpty() && !drawn) intervals.add(0f)
                intervals.add(length)
            }
        }
        if (intervals.size % 2 == 1) intervals.add(0f)
        return DashPathEffect(intervals.toFloatArray(), 0f)
    }

    private fun drawCircle(canvas: Canvas, circle: Circle, projection: Projection) {
        val center = projection.toScreen(circle.center)
        val radius = projection.metersToPixels(circle.radius, circle.center.latitude)
        paint.reset()
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = circle.fillColor
        canvas.drawCircle(center.x, center.y, radius, paint)
        if (circle.strokeWidth > 0) {
            paint.style = Paint.Style.STROKE
            paint.color = circle.strokeColor
            paint.strokeWidth = circle.strokeWidth
            canvas.drawCircle(center.x, center.y, radius, paint)
        }
    }

    private fun iconOf(marker: Marker): Bitmap = marker.icon?.bitmap(context) ?: defaultIcon

    /** Where the marker's icon is drawn: its anchor point on the marker's position. */
    private fun iconBounds(marker: Marker, projection: Projection): RectF {
        val icon = iconOf(marker)
        val at = projection.toScreen(marker.position)
        val left = at.x - marker.anchorU * icon.width
        val top = at.y - marker.anchorV * icon.height
        return RectF(left, top, left + icon.width, top + icon.height)
    }

    /** A red pin, 20 × 30 dp, its point at the bottom centre. */
    private fun drawDefaultIcon(): Bitmap {
        val w = 20 * density
        val h = 30 * density
        val bitmap = Bitmap.createBitmap(w.toInt(), h.toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val pin = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(234, 67, 53) }
        val r = w / 2
        canvas.drawPath(Path().apply {
            moveTo(r * 0.35f, r * 1.6f)
            lineTo(r, h)
            lineTo(r * 1.65f, r * 1.6f)
            close()
        }, pin)
        canvas.drawCircle(r, r, r, pin)
        pin.color = Color.rgb(165, 14, 14)
        canvas.drawCircle(r, r, r * 0.35f, pin)
        return bitmap
    }

    private fun distanceToSegment(x: Float, y: Float, a: PointF, b: PointF): Float {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val lengthSquared = dx * dx + dy * dy
        val t = if (lengthSquared == 0f) 0f else (((x - a.x) * dx + (y - a.y) * dy) / lengthSquared).coerceIn(0f, 1f)
        return hypot(x - (a.x + t * dx), y - (a.y + t * dy))
    }

    /** Lowest z-index first; among equals, the one added first. */
    private fun <T> drawOrder(items: List<T>, zIndex: (T) -> Float): List<T> = items.sortedBy(zIndex)
}
