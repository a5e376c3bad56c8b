/*
 * Draws a simulation route on a GoogleMap and keeps it in step with route edits. Each waypoint
 * becomes a numbered, draggable marker and each leg a clickable polyline. Both kinds share one
 * ordered collection, keyed by Holder and valued by part id. A part's sort value is its insertion
 * position, and a marker's shown number is its position divided by two. The on* callbacks insert,
 * reshape, recolor or remove entries, then redraw the affected icons and the optional dotted loop
 * line from the last waypoint back to the first. Selection and the mock-location marker and circle
 * live in separate fields, and clear() removes every map object this class added.
 */
package fr.weldavo.elverix.ui.simulation.marker

import android.content.Context

import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.collection.OrderedMap
import fr.weldavo.elverix.core.simulation.MockedLocation
import fr.weldavo.elverix.core.utils.LatLngUtils
import fr.weldavo.elverix.core.utils.MarkerBitmapFactory
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig

import logging.Logger
import markertags.MarkerTagReader

/**
 * The context supplies colors, dimensions and bitmaps, and the map receives every marker, polyline
 * and circle created here.
 */
class GoogleMapMarkerProvider(
    private val context: Context,
    private val map: GoogleMap
) : MarkerProvider {

    /**
     * Wraps either a waypoint marker or a leg polyline so both fit in one ordered collection. As a
     * data class it compares by its two fields, so a fresh Holder built from the same marker or
     * polyline matches the stored key.
     */
    data class Holder(val marker: Marker?, val polyline: Polyline?) {
        companion object {
            fun fromMarker(marker: Marker?): Holder = Holder(marker, null)

            fun fromPolyline(polyline: Polyline?): Holder = Holder(null, polyline)
        }
    }

    /**
     * Kept as each waypoint marker's tag and read back through MarkerTagReader when icons are
     * redrawn, so a redraw keeps the hasPause flag.
     */
    data class MarkerParam(val hasPause: Boolean)

    /**
     * Holds every waypoint marker and leg polyline in route order, mapped to its part id. Entries
     * go in at the part's sort position. Icon numbers come from that position, so with waypoints
     * and legs alternating, positions 0, 2 and 4 show 0, 1 and 2.
     */
    private val markers = OrderedMap<Holder, Long>()

    /**
     * Dotted line from the last waypoint back to the first; non-null only while the config has
     * loop enabled.
     */
    private var loopPolyline: Polyline? = null
    /**
     * The highlighted marker and polyline; each is restored to its normal look before another one
     * replaces it.
     */
    private var selectedMarker: Marker? = null
    private var selectedPolyline: Polyline? = null

    /**
     * Created on the first updateMockLocation call and removed by resetMarkers or clear.
     */
    private var mockMarker: Marker? = null
    private var mockCircle: Circle? = null

    /**
     * Colors and widths are resolved from resources with the context's theme on first use, then
     * reused.
     */
    private val legColor by lazy { ResourcesCompat.getColor(context.resources, R.color.leg, context.theme) }
    private val legColorUpdating by lazy {
        ResourcesCompat.getColor(
            context.resources,
            R.color.leg_updating,
            context.theme
        )
    }
    private val legColorSelected by lazy {
        ResourcesCompat.getColor(
            context.resources,
            R.color.leg_selected,
            context.theme
        )
    }
    private val legWidth by lazy { context.resources.getDimensionPixelSize(R.dimen.marker_leg_width) }
    private val legWidthSelected by lazy { context.resources.getDimensionPixelSize(R.dimen.marker_leg_width_selected) }
    private val mockAccuracyBackgroundColor by lazy {
        ResourcesCompat.getColor(context.resources, R.color.mock_background, context.theme)
    }

    private val mockAccuracyStrokeColor by lazy {
        ResourcesCompat.getColor(context.resources, R.color.mock_border, context.theme)
    }

    /**
     * Counts legs as well as waypoints, since both share one collection.
     */
    override val markerCount: Int
        get() = markers.size

    /**
     * The route stays on the map; only dragging is re-enabled and the mock-location objects are
     * taken off.
     */
    override fun resetMarkers() {
        markers.keys
            .filter { it.marker != null }
            .map { it.marker!! }
            .forEach { it.isDraggable = true }
        mockCircle?.remove()
        mockCircle = null
        mockMarker?.remove()
        mockMarker = null
    }

    override fun onSimulationLoaded(simulation: Simulation) {
        with(simulation) {
            // The config is applied before parts are added, so the loop line already exists when
            // the icons below are drawn with their loop flag.
            config?.let { onConfigUpdated(it) }
            parts.forEach { part ->
                if (part.isWaypoint) {
                    addWaypointMarker(part.latLng(), part)
                } else if (part.isLeg) {
                    addLeg(LatLngUtils.toLatLngList(part.points), part, false)
                }
            }
        }
        // Joins the loop line once all parts exist; with no markers it returns early.
        updateLoopPolyline()
    }

    /**
     * Locks waypoint markers in place for the run; resetMarkers makes them draggable again.
     */
    override fun onSimulationStarted() {
        markers.keys.asSequence()
            .filter { it.marker != null }.map { it.marker!! }
            .forEach { it.isDraggable = false }
    }

    /**
     * The new pause flag is stored in the tag before the redraw, because createIconForMarker reads
     * hasPause from the tag. The icon is drawn unhighlighted even when this marker is the selected
     * one.
     */
    @Synchronized
    override fun onWaypointChanged(waypoint: Part) {
        findMarkerById(waypoint.id)?.apply {
            tag = toMarkerParam(waypoint)
            setIcon(createIconForMarker(this, false))
        }
    }

    @Synchronized
    override fun onWaypointRemoved(
        waypoint: Part,
        prevLeg: Part?,
        nextLeg: Part?,
        nextParts: List<Part>
    ) {
        // Removing the marker first drops it from the collection and clears the selection if
        // needed. The neighbouring legs are then found by id, so their shifted positions do not
        // matter.
        removeMarker(findMarkerById(waypoint.id))

        // The previous leg is kept and reshaped to its new points, shown in the updating color
        // until onLegUpdated restores the normal color.
        prevLeg?.let {
            findPolylineById(it.id)?.apply {
                points = LatLngUtils.toLatLngList(it.points)
                color = legColorUpdating
            }
        }

        // The leg that followed the removed waypoint is deleted from both the map and the
        // collection.
        nextLeg?.let { removePolyline(findPolylineById(it.id)) }

        // Later waypoints are redrawn from their new positions, so each number drops by one.
        nextParts.forEach { part ->
            if (part.isWaypoint) {
                findMarkerById(part.id)?.apply { setIcon(createIconForMarker(this, false)) }
            }
        }
        // With fewer than three entries left, the loop line is hidden before updateLoopPolyline
        // recomputes it.
        if (markers.size < 3) {
            loopPolyline?.isVisible = false
        }

        updateLoopPolyline()
    }

    /**
     * The leg goes in before the waypoint and starts in the updating color. Each insert bumps the
     * numbers of markers at or after its sort position.
     */
    @Synchronized
    override fun onWaypointAdded(waypoint: Part, leg: Part?) {
        leg?.also { addLeg(LatLngUtils.toLatLngList(it.points), it, true) }
        addWaypointMarker(waypoint.latLng(), waypoint)

        updateLoopPolyline()
    }

    override fun onLegCreated(leg: Part) {
        addLeg(LatLngUtils.toLatLngList(leg.points), leg, false)
    }

    /**
     * Shows the provisional points in the updating color; onLegUpdated later sets the final points
     * and the normal color.
     */
    override fun onLegUpdating(leg: Part) {
        findPolylineById(leg.id)?.apply {
            points = LatLngUtils.toLatLngList(leg.points)
            color = legColorUpdating
        }
    }

    @Synchronized
    override fun onLegUpdated(leg: Part) {
        findPolylineById(leg.id)?.apply {
            points = LatLngUtils.toLatLngList(leg.points)
            color = legColor
        }
    }

    @Synchronized
    override fun onLegSelected(leg: Part) {
    }

    /**
     * Only moves the marker and reshapes the adjoining legs in the updating color. No icon is
     * redrawn, since nothing is reordered.
     */
    @Synchronized
    override fun onWaypointMoved(waypoint: Part, prevLeg: Part?, nextLeg: Part?) {
        findMarkerById(waypoint.id)?.apply { position = waypoint.latLng() }
        prevLeg?.also { findPolylineById(it.id)?.apply { points = LatLngUtils.toLatLngList(it.points); color = legColorUpdating } }
        nextLeg?.also { findPolylineById(it.id)?.apply { points = LatLngUtils.toLatLngList(it.points); color = legColorUpdating } }

        updateLoopPolyline()
    }

    /**
     * Marker icons keep the loop flag they were drawn with until something redraws them, because
     * this method only rebuilds the line.
     */
    override fun onConfigUpdated(simulationConfig: SimulationConfig) {
        // Any earlier loop line is removed; each call with loop on adds a new polyline.
        loopPolyline?.remove()
        if (simulationConfig.loop) {
            loopPolyline = map.addPolyline(
                PolylineOptions()
                    .geodesic(true)
                    .visible(true)
                    .clickable(false)
                    .color(legColor)
                    // Dotted line
                    .pattern(listOf(Dot(), Gap(4.0f)))
                    .width(legWidth.toFloat())
                    .zIndex(10f)
            )
        } else {
            loopPolyline = null
        }
        updateLoopPolyline()
    }

    /**
     * Reads the markers at the first and last positions. If either position holds a polyline, or
     * the collection is empty, getMarkerAt returns null and the line is left as it was. For
     * example, the entries marker, leg, marker give points from position 2 back to position 0.
     */
    private fun updateLoopPolyline() {
        loopPolyline?.apply {
            val firstMarker = getMarkerAt(0) ?: return
            val lastMarker = getMarkerAt(markers.size - 1) ?: return
            this.points = listOf(lastMarker.position, firstMarker.position)
            this.isVisible = true
        }
    }

    /**
     * Both mock objects are built on the first call and only moved after that. The circle radius
     * is the location's accuracy in meters. The z-indexes 100 and 110 put them above legs (10) and
     * waypoints (20).
     */
    override fun updateMockLocation(mockedLocation: MockedLocation) {
        val mockLatLng = LatLng(mockedLocation.location.latitude, mockedLocation.location.longitude)

        if (mockCircle == null) {
            mockCircle = map.addCircle(
                CircleOptions()
                    .strokeWidth(3f)
                    .strokeColor(mockAccuracyStrokeColor)
                    .fillColor(mockAccuracyBackgroundColor)
                    .center(mockLatLng)
                    .zIndex(100f)
                    .radius(mockedLocation.location.accuracy.toDouble())
            )
        } else {
            mockCircle!!.center = mockLatLng
            mockCircle!!.radius = mockedLocation.location.accuracy.toDouble()
        }

        if (mockMarker == null) {
            mockMarker = map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mock))
                    .draggable(false)
                    .position(mockLatLng)
                    .zIndex(110f)
            )
        } else {
            mockMarker!!.position = mockLatLng
        }
    }

    /**
     * resetMarkers runs first so the mock marker and circle go too. Then each holder's marker or
     * polyline is taken off the map before the collection is emptied.
     */
    override fun clear() {
        Logger.info("Clearing marker provider")
        resetMarkers()
        for (i in 0 until markers.size) {
            markers.getKeyAt(i)?.let { holder ->
                holder.marker?.remove()
                holder.polyline?.remove()
            }
        }
        markers.clear()
        loopPolyline?.remove()
        loopPolyline = null
        selectedMarker = null
        selectedPolyline = null
    }

    /**
     * Passing the current marker again does nothing. Otherwise the old marker is redrawn plain and
     * the new one highlighted; null only clears the highlight.
     */
    override fun selectMarker(marker: Marker?) {
        if (selectedMarker != marker) {
            Logger.debug(
                "Changing selected marker from %s to %s",
                selectedMarker?.let { MarkerTagReader.describeMarker(it) } ?: "",
                marker?.let { MarkerTagReader.describeMarker(it) } ?: ""
            )
            selectedMarker?.also { it.setIcon(createIconForMarker(it, false)) }
            selectedMarker = marker
            selectedMarker?.also { it.setIcon(createIconForMarker(it, true)) }
        }
    }

    /**
     * Same pattern as selectMarker, but the highlight is a color and width change, reverted on the
     * old polyline before the new one is set.
     */
    override fun selectPolyline(polyline: Polyline?) {
        if (selectedPolyline != polyline) {
            Logger.debug(
                "Changing selected polyline from %s to %s",
                selectedPolyline?.let { MarkerTagReader.describePolyline(it) } ?: "",
                polyline?.let { MarkerTagReader.describePolyline(it) } ?: ""
            )
            selectedPolyline?.apply {
                color = legColor
                width = legWidth.toFloat()
            }
            selectedPolyline = polyline
            polyline?.apply {
                color = legColorSelected
                width = legWidthSelected.toFloat()
            }
        }
    }

    /**
     * Returns null when the entry at index holds a polyline or getKeyAt yields no holder.
     */
    private fun getMarkerAt(index: Int): Marker? {
        return markers.getKeyAt(index)?.marker
    }

    override fun findMarkerById(id: Long): Marker? {
        return findHolder(id)?.marker
    }

    override fun indexOfMarker(marker: Marker): Int {
        return markers.indexOfKey(Holder.fromMarker(marker))
    }

    override fun findPolylineById(id: Long): Polyline? {
        return findHolder(id)?.polyline
    }

    override fun indexOfPolyline(polyline: Polyline): Int {
        return markers.indexOfKey(Holder.fromPolyline(polyline))
    }

    /**
     * Linear scan over part ids in position order. The first match wins, a miss returns null, and
     * lookup time grows with route length.
     */
    private fun findHolder(id: Long): Holder? {
        for (i in 0 until markers.size) {
            if (id == markers.getValueAt(i)) {
                return markers.getKeyAt(i)
            }
        }
        return null
    }

    override fun hasSelection(): Boolean = selectedMarker != null || selectedPolyline != null

    /**
     * Returns the part id stored for this marker, or null if the marker is not in the collection.
     */
    override fun getPartId(marker: Marker): Long? {
        return markers.get(Holder.fromMarker(marker))
    }

    /**
     * Passing true for defaultUpdatingColor draws the new leg in the updating color, as
     * onWaypointAdded does.
     */
    private fun addLeg(
        points: List<LatLng>,
        leg: Part,
        defaultUpdatingColor: Boolean
    ): Polyline {
        val firstLegIndex = markers.size
        // First polyline
        if (firstLegIndex == 0) {
            return addLegPolyline(points = points, index = leg.sort, leg, defaultUpdatingColor)
        }
        // Positions from leg.sort up to the current size, stepping by two, are redrawn as number
        // index / 2 + 1. For example, a marker at position 4 shows 3 instead of 2. Positions
        // holding a polyline are left alone.
        for (index in leg.sort..firstLegIndex step 2) {
            val marker = getMarkerAt(index)
            if (marker != null) {
                marker.setIcon(createMarkerIcon(index + 2, false, MarkerTagReader.markerParam(marker).hasPause))
            }
        }

        // Reset color of current selected polyline
        selectedPolyline?.apply {
            indexOfPolyline(this)
            color = legColor
        }

        // Add new polyline
        return addLegPolyline(points = points, leg.sort, leg, defaultUpdatingColor)
    }

    /**
     * The first waypoint is added as is. Later ones first renumber the markers that the insert
     * pushes back.
     */
    private fun addWaypointMarker(latLng: LatLng, waypoint: Part): Marker? {
        val firstMarkerIndex = markers.size
        // First icon
        if (firstMarkerIndex == 0) {
            return addMarker(latLng, waypoint.sort, waypoint)
        }

        // Reassign indexes
        for (index in waypoint.sort..firstMarkerIndex step 2) {
            // Same renumbering as in addLeg: a marker at position index is shown as number index /
            // 2 + 1.
            val marker = getMarkerAt(index)
            if (marker != null) {
                marker.setIcon(createMarkerIcon(index + 2, false, MarkerTagReader.markerParam(marker).hasPause))
            }
        }

        // Redraw the current selected marker, highlighted, with its index after the insert
        selectedMarker?.apply {
            // This index is read before the insert, so positions past the insert point move by
            // two. For example, a selected marker at 6 with an insert at 4 is drawn as number 4.
            // This redraw also restores a highlight that the loop above may have overwritten.
            val index = indexOfMarker(this)
            setIcon(createMarkerIcon(if (index < waypoint.sort) index else index + 2, true, MarkerTagReader.markerParam(this).hasPause))
        }

        // Add new marker
        return addMarker(latLng, index = waypoint.sort, waypoint)
    }

    /**
     * Markers are centered on the point at z-index 20, above the legs and loop line at 10. A null
     * marker from the map still takes its slot in the collection with its part id.
     */
    private fun addMarker(pos: LatLng, index: Int, part: Part): Marker? {
        val param = toMarkerParam(part)
        val marker = map.addMarker(
            MarkerOptions()
                .icon(createMarkerIcon(index, false, param.hasPause))
                .anchor(0.5f, 0.5f)
                .draggable(true)
                .position(pos)
                .zIndex(20f)
        )?.apply {
            // The tag stores the MarkerParam that later redraws read back.
            tag = param
        }

        Logger.info(
            "Adding new marker with index %d: %s",
            index,
            marker?.let { MarkerTagReader.describeMarker(it) } ?: "null"
        )
        markers.put(index, Holder.fromMarker(marker), part.id)

        return marker
    }

    /**
     * Returns the marker two positions away, or the one two positions back when the removed marker
     * was last. Returns null for a null argument or when two or fewer entries exist.
     */
    private fun removeMarker(toRemove: Marker?): Marker? {
        if (toRemove == null) return null
        val index = markers.indexOfKey(Holder.fromMarker(toRemove))
        Logger.debug("Removing marker at index %d: %s", index, MarkerTagReader.describeMarker(toRemove))

        // Reassign indexes before removing
        var nextMarker: Marker? = null
        if (markers.size > 2) {
            nextMarker = when (index) {
                markers.size - 1 -> getMarkerAt(index - 2) // Last marker: take the previous one
                else -> getMarkerAt(index + 2)   // Otherwise take the next one
            }
            // Later markers are redrawn one position lower. For example, removing position 2
            // redraws the marker at 4 as (4 - 1) / 2 = 1.
            shiftMarkerIcons(startIndex = index + 1, indexIncrement = -1)
        }

        // The collection entry is dropped before the map object is removed, and every position
        // after it moves down by one.
        markers.removeAt(index)
        toRemove.remove()

        if (toRemove == selectedMarker) {
            selectedMarker = null
        }
        return nextMarker
    }

    /**
     * Returns false only for a null polyline. Otherwise the polyline leaves the map and the
     * collection and is cleared from the selection.
     */
    private fun removePolyline(toRemove: Polyline?): Boolean {
        if (toRemove == null) return false
        toRemove.remove()
        markers.remove(Holder.fromPolyline(toRemove))

        if (toRemove == selectedPolyline) {
            selectedPolyline = null
        }
        return true
    }

    /**
     * i + indexIncrement is passed as the position, so the shown number is (i + indexIncrement) /
     * 2.
     */
    private fun shiftMarkerIcons(startIndex: Int, indexIncrement: Int) {
        for (i in startIndex until markers.size) {
            // Entries at odd positions and the final entry are not redrawn here.
            if (i < markers.size - 1) {
                getMarkerAt(i)?.apply {
                    setIcon(createMarkerIcon(i + indexIncrement, false, MarkerTagReader.markerParam(this).hasPause))
                }
            }
        }
    }

    private fun addLegPolyline(
        points: List<LatLng>,
        index: Int,
        leg: Part,
        defaultUpdatingColor: Boolean
    ): Polyline {
        // Legs are geodesic, clickable unlike the loop line, and start at the normal width.
        val polyline = map.addPolyline(
            PolylineOptions()
                .geodesic(true)
                .visible(true)
                .clickable(true)
                .color(if (defaultUpdatingColor) legColorUpdating else legColor)
                .width(legWidth.toFloat())
                .zIndex(10f)
                .addAll(points)
        )

        Logger.info("Adding new polyline with index %d: %s", index, MarkerTagReader.describePolyline(polyline))
        markers.put(index, Holder.fromPolyline(polyline), leg.id)

        return polyline
    }

    /**
     * Uses the marker's current position in the collection, so the number reflects every earlier
     * insert or removal. An unknown marker gets a null descriptor.
     */
    private fun createIconForMarker(marker: Marker, highlighted: Boolean): BitmapDescriptor? {
        val index = markers.indexOfKey(Holder.fromMarker(marker))
        return if (index != -1) {
            createMarkerIcon(index, highlighted, MarkerTagReader.markerParam(marker).hasPause)
        } else {
            null
        }
    }

    /**
     * The shown number is index / 2, so positions 0, 2 and 4 display 0, 1 and 2. The loop flag is
     * true only while the loop line exists and is visible at draw time.
     */
    private fun createMarkerIcon(index: Int, highlighted: Boolean, hasPause: Boolean) =
        BitmapDescriptorFactory.fromBitmap(
            MarkerBitmapFactory.createBitmap(
                context = context,
                number = index / 2,
                highlighted = highlighted,
                loop = loopPolyline != null && loopPolyline!!.isVisible,
                hasPause = hasPause
            )
        )

    /**
     * Any positive pause sets the flag; zero or a negative value does not.
     */
    fun toMarkerParam(part: Part): MarkerParam = MarkerParam(hasPause = part.pause > 0)

    companion object
}
