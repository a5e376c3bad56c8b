/*
 * Draws a simulation's waypoints as numbered, draggable markers and its legs as polylines on a
 * Google map, and keeps them in step as parts are added, moved, removed or recomputed. Every
 * marker and polyline is wrapped in an OverlayHolder and stored in one ordered map whose values
 * are part ids. Position lookups, id lookups and icon numbering all go through that map. Selection
 * state, the optional dotted loop line from the last marker back to the first, and the
 * mocked-location circle and marker are kept in fields beside it.
 */
package mapmarker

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
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import app.util.LegIconRenderer
import app.util.LocationSources
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.collection.OrderedMap
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import app.logging.Logger
import mapext.MarkerText
import app.model.MockedLocation

class GoogleOverlayProvider(private val context: Context, private val map: GoogleMap): OverlayProvider {

    /**
     * Resource values resolve lazily, on first use, against the context's theme.
     */
    private val legColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.leg, context.theme)
    }
    private val updatingLegColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.leg_updating, context.theme)
    }
    private val selectedLegColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.leg_selected, context.theme)
    }
    private val legWidth: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.marker_leg_width)
    }
    private val selectedLegWidth: Int by lazy {
        context.resources.getDimensionPixelSize(R.dimen.marker_leg_width_selected)
    }
    private val mockFillColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.mock_background, context.theme)
    }
    private val mockStrokeColor: Int by lazy {
        ResourcesCompat.getColor(context.resources, R.color.mock_border, context.theme)
    }

    /**
     * Set only while the config enables looping. Its visibility also changes how every marker icon
     * is drawn.
     */
    private var loopLine: Polyline? = null
    private var selectedMarker: Marker? = null
    private var selectedPolyline: Polyline? = null

    private var mockMarker: Marker? = null
    private var mockCircle: Circle? = null

    /**
     * Keys wrap exactly one marker or one polyline, and values are part ids. A key's index is its
     * position, and icon labels are index / 2. Markers are therefore expected at even positions:
     * index 4 is labelled 2.
     */
    private val overlays = OrderedMap<OverlayHolder, Long>()

    /**
     * Numbers the icon from i, and stores the pause flag as the marker's tag. Registers the holder
     * in overlays at i with the part id.
     */
    private fun addMarker(latLng: LatLng, i: Int, part: Part): Marker? {
        val param = createMarkerParam(part)
        return map.addMarker(
            MarkerOptions()
                .icon(createIcon(i, false, param.hasPause))
                .anchor(0.5f, 0.5f)
                .draggable(true)
                .position(latLng)
                .zIndex(20f)
        ).also {
            // Later icon redraws read this tag back through MarkerText.paramOf to keep the pause
            // marking.
            it?.tag = param
            val strMarker = it?.let { marker -> MarkerText.describe(marker) } ?: "null"
            Logger.info("Adding new marker with index %d: %s", i, strMarker)
            overlays.put(i, OverlayHolder.ofMarker(it), part.id)
        }
    }

    /**
     * With an empty map the marker goes straight in. Otherwise, markers from part.sort onward are
     * first relabelled two positions higher, so their labels match where they end up. Inserting at
     * 2 relabels markers at 2 and 4 as 4 and 6, which show 2 and 3.
     */
    private fun insertMarker(latLng: LatLng, part: Part): Marker? {
        val count = overlays.size()
        if (count == 0) {
            return addMarker(latLng, part.sort, part)
        }
        // Shift the numbering of the following waypoint markers
        for (i in part.sort..count step 2) {
            markerAt(i)?.let {
                it.setIcon(createIcon(i + 2, false, MarkerText.paramOf(it).hasPause))
            }
        }
        // The selected marker keeps its selected look, and is shifted by two only if it sits at or
        // after the insertion point.
        selectedMarker?.let {
            val i = getMarkerPosition(it)
            it.setIcon(createIcon(if (i < part.sort) i else i + 2, true, MarkerText.paramOf(it).hasPause))
        }
        return addMarker(latLng, part.sort, part)
    }

    private fun addLegLine(coords: List<LatLng>, i: Int, part: Part, isUpdating: Boolean): Polyline {
        return map.addPolyline(
            PolylineOptions()
                .geodesic(true)
                .visible(true)
                .clickable(true)
                .color(if (isUpdating) updatingLegColor else legColor)
                .width(legWidth.toFloat())
                .zIndex(10f)
                .addAll(coords)
        ).also {
            Logger.info("Adding new polyline with index %d: %s", i, MarkerText.describe(it))
            overlays.put(i, OverlayHolder.ofPolyline(it), part.id)
        }
    }

    /**
     * Applies the same relabelling as insertMarker. Any selected polyline gets the normal leg
     * colour back, but its width is left as is.
     */
    private fun insertLeg(coords: List<LatLng>, part: Part, isUpdating: Boolean): Polyline {
        val count = overlays.size()
        if (count == 0) {
            return addLegLine(coords, part.sort, part, isUpdating)
        }

        // Shift the numbering of the following waypoint markers
        for (i in part.sort..count step 2) {
            markerAt(i)?.let {
                it.setIcon(createIcon(i + 2, false, MarkerText.paramOf(it).hasPause))
            }
        }
        selectedPolyline?.let {
            getPolylinePosition(it)
            it.color = legColor
        }
        return addLegLine(coords, part.sort, part, isUpdating)
    }

    /**
     * Linear scan over the part ids. It returns the first holder whose id matches, or null when
     * none does.
     */
    private fun findHolderById(id: Long?): OverlayHolder? {
        val count = overlays.size()
        for (i in 0 until count) {
            if (id == overlays.getValueAt(i)) {
                return overlays.getKeyAt(i)
            }
        }
        return null
    }

    private fun markerAt(i: Int): Marker? {
        return overlays.getKeyAt(i)?.marker
    }

    /**
     * Label is i / 2, so i = 6 shows 3.
     */
    private fun createIcon(i: Int, isSelected: Boolean, hasPause: Boolean): BitmapDescriptor {
        val text = i / 2
        // Icons reflect whether the loop line is shown, so they depend on onConfigUpdated having run.
        val isLoopEnabled = loopLine?.isVisible == true
        val bitmap = LegIconRenderer.renderMarker(context, text, isSelected, isLoopEnabled, hasPause)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Numbers the icon from the marker's current index. Returns null when the marker is not in
     * overlays.
     */
    private fun iconFor(marker: Marker, isSelected: Boolean): BitmapDescriptor? {
        val index = overlays.indexOfKey(OverlayHolder.ofMarker(marker))
        return if (index != -1) {
            createIcon(index, isSelected, MarkerText.paramOf(marker).hasPause)
        } else {
            null
        }
    }

    /**
     * Only a pause above zero counts. Zero or a negative value draws no pause mark.
     */
    fun createMarkerParam(part: Part): MarkerParam {
        return MarkerParam(hasPause = part.pause > 0)
    }

    override fun getLegPolyline(id: Long): Polyline? {
        return findHolderById(id)?.polyline
    }

    /**
     * Only markers lose draggability. Polylines and the mock overlays are left alone.
     */
    override fun disableEditing() {
        overlays.keySet().asSequence()
            .filter { it.marker != null }
            .map { it.marker!! }
            .forEach {
                it.isDraggable = false
            }
    }

    /**
     * Compares by identity, so reselecting the same polyline does nothing. The previous selection
     * gets the normal colour and width back. Passing null just clears the selection.
     */
    override fun selectPolyline(polyline: Polyline?) {
        if (selectedPolyline !== polyline) {
            val s1: String = selectedPolyline?.let { MarkerText.describe(it) } ?: ""
            val s2: String = polyline?.let { MarkerText.describe(it) } ?: ""
            Logger.debug("Changing selected polyline from %s to %s", s1, s2)
            selectedPolyline?.run {
                color = legColor
                width = legWidth.toFloat()
            }
            selectedPolyline = polyline
            polyline?.run {
                color = selectedLegColor
                width = selectedLegWidth.toFloat()
            }
        }
    }

    /**
     * enableEditing runs first, which also removes the mock circle and marker. Each stored overlay
     * is then removed from the map before the map entries are cleared, so none is left drawn
     * without a holder.
     */
    override fun clear() {
        Logger.info("Clearing marker provider")
        this.enableEditing()
        val count = overlays.size()
        for (i in 0 until count) {
            overlays.getKeyAt(i)?.let {
                it.marker?.remove()
                it.polyline?.remove()
            }
        }
        overlays.clear()
        loopLine?.remove()
        loopLine = null
        selectedMarker = null
        selectedPolyline = null
    }

    override fun count(): Int {
        return overlays.size()
    }

    /**
     * Compares by identity. Both icons are rebuilt through iconFor, so the labels follow the
     * markers' current indexes.
     */
    override fun selectMarker(marker: Marker?) {
        if (selectedMarker !== marker) {
            val s1: String = selectedMarker?.let { MarkerText.describe(it) } ?: ""
            val s2: String = marker?.let { MarkerText.describe(it) } ?: ""
            Logger.debug("Changing selected marker from %s to %s", s1, s2)
            selectedMarker?.run {
                setIcon(iconFor(this, false))
            }
            selectedMarker = marker
            marker?.run {
                setIcon(iconFor(this, true))
            }
        }
    }

    /**
     * An index in overlays, or -1 when the polyline is not stored.
     */
    override fun getPolylinePosition(polyline: Polyline): Int {
        return overlays.indexOfKey(OverlayHolder.ofPolyline(polyline))
    }

    /**
     * Works with a fresh holder because OverlayHolder equality compares the wrapped objects.
     */
    override fun getWaypointId(marker: Marker): Long? {
        return overlays.get(OverlayHolder.ofMarker(marker))
    }

    /**
     * The first call creates the circle and marker, and later calls only move them and resize the
     * circle. The radius is the location's accuracy. Z indexes 100 and 110 keep both above legs
     * (10) and waypoint markers (20).
     */
    override fun showMockedLocation(mockedLocation: MockedLocation) {
        val latLng = LatLng(mockedLocation.location.latitude, mockedLocation.location.longitude)
        if (mockCircle == null) {
            mockCircle = map.addCircle(
                CircleOptions()
                    .strokeWidth(3f)
                    .strokeColor(mockStrokeColor)
                    .fillColor(mockFillColor)
                    .center(latLng)
                    .zIndex(100f)
                    .radius(mockedLocation.location.accuracy.toDouble())
            )
        } else {
            mockCircle?.center = latLng
            mockCircle?.radius = mockedLocation.location.accuracy.toDouble()
        }
        if (mockMarker == null) {
            mockMarker = map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_mock))
                    .draggable(false)
                    .position(latLng)
                    .zIndex(110f)
            )
        } else {
            mockMarker?.position = latLng
        }
    }

    /**
     * The leg is inserted before the marker and starts in the updating colour. The loop line is
     * then refreshed to reach the new ends.
     */
    @Synchronized
    override fun onWaypointAdded(waypoint: Part, leg: Part?) {
        leg?.let {
            insertLeg(LocationSources.toLatLngList(it.points), it, true)
        }
        insertMarker(waypoint.latLng(), waypoint)
        updateLoopLine()
    }

    override fun hasSelection(): Boolean {
        return selectedMarker != null || selectedPolyline != null
    }

    override fun getWaypointMarker(waypointId: Long): Marker? {
        return findHolderById(waypointId)?.marker
    }

    override fun onConfigUpdated(simulationConfig: SimulationConfig) {
        // Any earlier loop line is removed; enabling loop adds a new dotted polyline.
        loopLine?.remove()
        if (simulationConfig.loop) {
            // Created with no points. updateLoopLine fills in the last and first marker positions.
            loopLine = map.addPolyline(
                PolylineOptions().geodesic(true)
                    .visible(true)
                    .clickable(false)
                    .color(legColor)
                    .pattern(listOf<PatternItem>(Dot(), Gap(4f)))
                    .width(legWidth.toFloat())
                    .zIndex(10f)
            )
        } else {
            loopLine = null
        }
        updateLoopLine()
    }

    @Synchronized
    override fun onAddressResolved(leg: Part) {
        // Do nothing
    }

    /**
     * The config is applied first so that loopLine exists before any marker icon is rendered.
     * Parts are inserted in list order, legs in the normal colour. Parts that are neither
     * waypoints nor legs are skipped.
     */
    override fun setSimulation(simulation: Simulation) {
        val config = simulation.config
        if (config != null) {
            onConfigUpdated(config)
        }
        for (part in simulation.parts) {
            if (part.isWaypoint) {
                insertMarker(part.latLng(), part)
            } else if (part.isLeg) {
                insertLeg(LocationSources.toLatLngList(part.points), part, false)
            }
        }
        updateLoopLine()
    }

    /**
     * Removes the waypoint's marker. Redraws the left leg with its merged points in the updating
     * colour, and drops the right leg's polyline. The remaining listed waypoints are then
     * relabelled from their new indexes.
     */
    @Synchronized
    override fun onWaypointRemoved(removed: Part, leftLeg: Part?, rgtLeg: Part?, waypointsAfterRemoved: List<Part>) {
        removeMarker(getWaypointMarker(removed.id))
        if (leftLeg != null) {
            val leg = this.getLegPolyline(leftLeg.id)
            if (leg != null) {
                leg.setPoints(LocationSources.toLatLngList(leftLeg.points))
                leg.color = updatingLegColor
            }
        }
        if (rgtLeg != null) {
            removePolyline(getLegPolyline(rgtLeg.id))
        }
        for (p in waypointsAfterRemoved) {
            if (p.isWaypoint) {
                val marker = getWaypointMarker(p.id)
                marker?.let { it.setIcon(iconFor(it, false)) }
            }
        }
        // With fewer than three overlays the loop line is hidden, not redrawn. Removing the last
        // of two waypoints leaves only the first marker and its leg, which is two.
        if (overlays.size() < 3) {
            loopLine?.isVisible = false
        } else {
            updateLoopLine()
        }
    }

    override fun onLegAdded(leg: Part) {
        insertLeg(LocationSources.toLatLngList(leg.points), leg, false)
    }

    /**
     * Shows the resolved route in the normal colour. An unknown leg id is ignored.
     */
    @Synchronized
    override fun onItineraryResolved(leg: Part) {
        val polyline = this.getLegPolyline(leg.id)
        if (polyline != null) {
            polyline.setPoints(LocationSources.toLatLngList(leg.points))
            polyline.color = legColor
        }
    }

    override fun onLegChanged(leg: Part) {
        // Legs being recomputed use the updating color until onItineraryResolved runs.
        val polyline = getLegPolyline(leg.id)
        if (polyline != null) {
            polyline.setPoints(LocationSources.toLatLngList(leg.points))
            polyline.color = updatingLegColor
        }
    }

    /**
     * The tag is replaced before the icon is rebuilt, because the icon's pause mark is read from
     * the tag.
     */
    @Synchronized
    override fun onPartUpdated(wp: Part) {
        val marker = getWaypointMarker(wp.id)
        if (marker != null) {
            marker.setTag(createMarkerParam(wp))
            marker.setIcon(iconFor(marker, false))
        }
    }

    /**
     * Moves the marker and redraws both adjacent legs in the updating colour until their
     * itineraries resolve. The loop line then follows the first and last markers.
     */
    @Synchronized
    override fun onWaypointMoved(wp: Part, lftLeg: Part?, rgtLeg: Part?) {
        val marker = getWaypointMarker(wp.id)
        if (marker != null) {
            marker.position = wp.latLng()
        }
        if (lftLeg != null) {
            val polyline = getLegPolyline(lftLeg.id)
            if (polyline != null) {
                polyline.setPoints(LocationSources.toLatLngList(lftLeg.points))
                polyline.color = updatingLegColor
            }
        }
        if (rgtLeg != null) {
            val polyline = getLegPolyline(rgtLeg.id)
            if (polyline != null) {
                polyline.setPoints(LocationSources.toLatLngList(rgtLeg.points))
                polyline.color = updatingLegColor
            }
        }
        updateLoopLine()
    }

    /**
     * Besides making markers draggable again, this removes the mocked-location overlays. The next
     * showMockedLocation call recreates them.
     */
    override fun enableEditing() {
        val holders = overlays.keySet()
                .filter { it.marker != null }
        val markers = holders.map { it.marker!! }
        for (marker in markers) {
            marker.isDraggable = true
        }
        mockCircle?.remove()
        mockCircle = null
        mockMarker?.remove()
        mockMarker = null
    }

    override fun getMarkerPosition(marker: Marker): Int {
        return overlays.indexOfKey(OverlayHolder.ofMarker(marker))
    }

    /**
     * Returns the marker two positions away when more than two overlays exist, or null otherwise.
     * That is the previous marker if the removed one is last, else the next one. Following markers
     * are relabelled before the entry is removed.
     */
    private fun removeMarker(toRemove: Marker?): Marker? {
        if (toRemove != null) {
            val oldIndex = this.getMarkerPosition(toRemove)
            Logger.debug("Removing marker at index %d: %s", oldIndex, MarkerText.describe(toRemove))
            val out = if (overlays.size() > 2) {
                val next = if (oldIndex == overlays.size() - 1)
                    markerAt(oldIndex - 2)
                else
                    markerAt(oldIndex + 2)
                shiftIcons(oldIndex + 1, -1)
                next
            } else {
                null
            }
            // The map entry goes before the map overlay, and a removed selection is cleared so
            // nothing points at a dead marker.
            overlays.removeAt(oldIndex)
            toRemove.remove()
            if (toRemove == selectedMarker) {
                selectedMarker = null
            }
            return out
        }
        return null
    }

    /**
     * Returns true when a polyline was given and removed, and false for null.
     */
    private fun removePolyline(polyline: Polyline?): Boolean {
        if (polyline != null) {
            polyline.remove()
            overlays.remove(OverlayHolder.ofPolyline(polyline))
            if (polyline == selectedPolyline) {
                selectedPolyline = null
            }
            return true
        }
        return false
    }

    /**
     * Relabels markers from index from up to, but not including, the last index, drawing each as
     * if at i + offset. With offset -1, a marker at index 4 is drawn from 3 and labelled 1.
     * Non-marker holders are skipped because markerAt returns null for them.
     */
    private fun shiftIcons(from: Int, offset: Int) {
        val size = overlays.size()
        for (i in from until size) {
            if (i < size - 1) {
                markerAt(i)?.let {
                    it.setIcon(createIcon(i + offset, false, MarkerText.paramOf(it).hasPause))
                }
            }
        }
    }

    /**
     * Does nothing when looping is off or either end of the map is not a marker. The return inside
     * run leaves this method. Otherwise the line is set to run from the last marker to the first
     * and made visible.
     */
    private fun updateLoopLine() {
        loopLine?.run {
            val from = markerAt(0) ?: return
            val to = markerAt(overlays.size() - 1) ?: return
            points = listOf(to.position, from.position)
            isVisible = true
        }
    }

    /**
     * Equality and hash use only the wrapped objects. A holder built by ofMarker or ofPolyline
     * therefore finds the stored one in overlays.
     */
    class OverlayHolder(val marker: Marker?, val polyline: Polyline?) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is OverlayHolder) return false

            if (marker != other.marker) return false
            if (polyline != other.polyline) return false

            return true
        }

        override fun hashCode(): Int {
            var result = marker?.hashCode() ?: 0
            result = 31 * result + (polyline?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Holder(marker=$marker, polyline=$polyline)"
        }

        companion object HolderFactory {
            fun ofMarker(marker: Marker?): OverlayHolder {
                return OverlayHolder(marker, null)
            }

            fun ofPolyline(polyline: Polyline?): OverlayHolder {
                return OverlayHolder(null, polyline)
            }
        }
    }

    /**
     * Stored as each waypoint marker's tag and read back when its icon is redrawn.
     */
    data class MarkerParam(val hasPause: Boolean)
}
