// Stand-in for Google Maps' GoogleMap (Play Services are not served here): a plain map view that keeps markers, polylines and circles.
package com.google.android.gms.maps

import android.graphics.Rect
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlin.math.ln
import kotlin.math.min

/**
 * The map shown by one [SupportMapFragment] view, which draws it (a background per map type,
 * circles and polylines by z-index, then markers by z-index above them). Camera updates apply at
 * once (animateCamera does not animate); [projection] converts pixels of that view.
 *
 * Touches: a tap goes to the topmost marker under the finger (when its listener is missing or
 * returns false, the camera centres on the marker), else to a clickable polyline under it, else to
 * the map click listener with the LatLng under the finger. A long press on a draggable marker
 * drags it (drag start, drag as the finger moves and the marker follows, drag end on release);
 * elsewhere it is a map long click. One finger pans, two fingers zoom.
 */
class GoogleMap internal constructor(private val view: PlainMapView) {

    var mapType: Int = MAP_TYPE_NORMAL
        set(value) {
            field = value
            view.invalidate()
        }

    /**
     * Only kept: the plain map draws neither buildings nor indoor maps, unlike the real map.
     */
    var isBuildingsEnabled: Boolean = true
    var isIndoorEnabled: Boolean = true

    /** Only kept: the plain map draws no location dot. */
    var isMyLocationEnabled: Boolean = false

    val uiSettings: UiSettings = UiSettings()

    val cameraPosition: CameraPosition
        get() = CameraPosition(target, zoom)

    /** Pixels of the map view for the current camera. */
    val projection: Projection
        get() = Projection(target, zoom, view.width, view.height, padding, view.tileSize)

    internal var target = LatLng(0.0, 0.0)
        private set
    internal var zoom = MIN_ZOOM
        private set
    internal val padding = Rect()

    /** A bounds fit asked for before the view had a size; done again once it has one. */
    private var pendingFit: CameraUpdate? = null

    internal val markers = mutableListOf<Marker>()
    internal val polylines = mutableListOf<Polyline>()
    internal val circles = mutableListOf<Circle>()

    internal var mapClickListener: OnMapClickListener? = null
    internal var mapLongClickListener: OnMapLongClickListener? = null
    internal var markerClickListener: OnMarkerClickListener? = null
    internal var markerDragListener: OnMarkerDragListener? = null
    internal var polylineClickListener: OnPolylineClickListener? = null

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMapLongClickListener(listener: OnMapLongClickListener?) {
        mapLongClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setOnMarkerDragListener(listener: OnMarkerDragListener?) {
        markerDragListener = listener
    }

    fun setOnPolylineClickListener(listener: OnPolylineClickListener?) {
        polylineClickListener = listener
    }

    /** Throws IllegalArgumentException (as the real map does) when the options have no position. */
    fun addMarker(options: MarkerOptions): Marker? {
        requireNotNull(options.position) { "latlng cannot be null - a position is required." }
        return Marker(options, { view.invalidate() }) { forget(markers, it) }.also { add(markers, it) }
    }

    fun addPolyline(options: PolylineOptions): Polyline =
        Polyline(options, { view.invalidate() }) { forget(polylines, it) }.also { add(polylines, it) }

    fun addCircle(options: CircleOptions): Circle =
        Circle(options, { view.invalidate() }) { forget(circles, it) }.also { add(circles, it) }

    fun moveCamera(update: CameraUpdate) {
        val bounds = update.bounds
        if (bounds != null) {
            fit(update, bounds)
        } else {
            pendingFit = null
            update.target?.let { target = it }
            update.zoom?.let { zoom = it.coerceIn(MIN_ZOOM, MAX_ZOOM) }
        }
        view.invalidate()
    }

    /** Moves at once, as [moveCamera]. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /** Pixels kept free at each edge: the camera target sits at the centre of what is left. */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding.set(left, top, right, bottom)
        view.invalidate()
    }

    /** Camera moves from gestures. */
    internal fun moveTo(newTarget: LatLng, newZoom: Float = zoom) {
        pendingFit = null
        target = newTarget
        zoom = newZoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        view.invalidate()
    }

    internal fun onSizeChanged() {
        pendingFit?.let { fit(it, it.bounds!!) }
    }

    private fun fit(update: CameraUpdate, bounds: LatLngBounds) {
        // before layout the screen size stands in for the view's; fitted again once laid out
        val laidOut = view.width > 0 && view.height > 0
        val metrics = view.resources.displayMetrics
        val width = if (laidOut) view.width else metrics.widthPixels
        val height = if (laidOut) view.height else metrics.heightPixels
        val freeWidth = (width - padding.left - padding.right - 2 * update.padding).coerceAtLeast(1)
        val freeHeight = (height - padding.top - padding.bottom - 2 * update.padding).coerceAtLeast(1)

        val west = Mercator.x(bounds.southwest.longitude)
        val east = Mercator.x(bounds.northeast.longitude)
        val north = Mercator.y(bounds.northeast.latitude)
        val south = Mercator.y(bounds.southwest.latitude)
        val spanX = (east - west) * view.tileSize
        val spanY = (south - north) * view.tileSize
        val scale = min(
            if (spanX > 0) freeWidth / spanX else Double.MAX_VALUE,
            if (spanY > 0) freeHeight / spanY else Double.MAX_VALUE,
        )
        zoom = (ln(scale) / ln(2.0)).toFloat().coerceIn(MIN_ZOOM, MAX_ZOOM)
        target = LatLng(Mercator.latitude((north + south) / 2), Mercator.longitude((west + east) / 2))
        // A fit asked for before layout is kept and done again once the view has a size, where the
        // real map throws IllegalStateException.
        pendingFit = if (laidOut) null else update
    }

    private fun <T> add(list: MutableList<T>, item: T) {
        list.add(item)
        view.invalidate()
    }

    private fun <T> forget(list: MutableList<T>, item: T) {
        if (list.remove(item)) {
            view.invalidate()
        }
    }

    fun interface OnMapClickListener {
        fun onMapClick(latLng: LatLng)
    }

    fun interface OnMapLongClickListener {
        fun onMapLongClick(latLng: LatLng)
    }

    fun interface OnMarkerClickListener {
        /** True when the click is handled; false lets the map centre on the marker. */
        fun onMarkerClick(marker: Marker): Boolean
    }

    interface OnMarkerDragListener {
        fun onMarkerDragStart(marker: Marker)
        fun onMarkerDrag(marker: Marker)
        fun onMarkerDragEnd(marker: Marker)
    }

    fun interface OnPolylineClickListener {
        fun onPolylineClick(polyline: Polyline)
    }

    companion object {
        const val MAP_TYPE_NONE = 0
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
        const val MAP_TYPE_TERRAIN = 3
        const val MAP_TYPE_HYBRID = 4

        internal const val MIN_ZOOM = 2f
        internal const val MAX_ZOOM = 21f
    }
}
