/*
 * Reads an XML document from a Uri and turns it into a Simulation made of waypoint and leg Parts,
 * guided by a Profile of XPath-based locators. detectProfile/matchProfile picks the
 * highest-priority profile whose content matchers all resolve to non-blank text, and
 * loadSimulation/parseSimulation then use that profile to extract waypoints, legs and their
 * points. Every lookup goes through ExpressionResolver: XmlNodeResolver evaluates expressions
 * against a DOM node, while ContentResolver wraps a text fragment split out of a node. Waypoints
 * get even sort values and legs odd ones, so the final sort interleaves them in document order.
 */
package app.importer

import android.content.Context
import android.net.Uri
import app.logging.Logger
import app.util.Distances
import app.xml.XmlParser
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import com.digidemic.unitof.UnitOf
import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.converter.importer.profile.ContentLocator
import fr.weldavo.elverix.domain.converter.importer.profile.Extractor
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.domain.converter.importer.profile.Transform
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookup
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.extensions.asSequence
import fr.weldavo.elverix.extensions.parseDateTime
import fr.weldavo.elverix.extensions.trimToNull
import java.io.IOException
import java.io.InputStream
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import org.w3c.dom.Node
import streams.UriStreamOpener

/**
 * defaultName is the last fallback for the simulation name when neither the document nor the Uri
 * yields one.
 */
class ProfileImporter(private val uri: Uri, private val defaultName: String) : SimulationPostProcessor() {

    private val parser = XmlParser()

    @Throws(IOException::class)
    fun detectProfile(context: Context, profiles: List<Profile>): Profile? {
        Logger.info("Auto-detecting profile for uri $uri")
        // use closes the stream even when parsing throws, so callers never own the opened stream.
        return UriStreamOpener.open(uri, context).use { inputStream ->
            matchProfile(inputStream, profiles)
        }
    }

    fun matchProfile(inputStream: InputStream, profiles: List<Profile>): Profile? {
        // The whole document is parsed for each call, and matching starts from the document
        // element, which is both root and current node.
        val node = inputStream.parseXml()
        val resolver = ExpressionResolver.XmlNodeResolver(node, node, parser)
        // Profiles are tried in descending priority, and sortedWith is stable, so equal priorities
        // keep their list order; the first profile that satisfies every matcher wins.
        return profiles.sortedWith(ProfilePriorityComparator()).firstOrNull { profile ->
            Logger.trace("Matching file with profile ${profile.name} (${profile.type.extension})")
            // A profile with null contentMatchers never matches, while an empty list matches any
            // document because all on an empty list is true.
            profile.contentMatchers
                ?.all { resolver.lookupValue(it)?.isNotBlank() == true }
                ?: return@firstOrNull false
        }
    }

    @Throws(IOException::class)
    fun loadSimulation(context: Context, profile: Profile): Simulation {
        // Same stream handling as detectProfile; the profile is assumed to be one chosen for this
        // content.
        return UriStreamOpener.open(uri, context).use { inputStream ->
            parseSimulation(inputStream, profile)
        }
    }

    fun parseSimulation(inputStream: InputStream, profile: Profile): Simulation {
        val node = inputStream.parseXml()
        val resolver = ExpressionResolver.XmlNodeResolver(node, node, parser)
        // A blank extracted name counts as missing. Without one, the Uri's last path segment is
        // used; if that segment still contains slashes, only the text after the last one is kept,
        // for example "tracks/run.gpx" becomes "run.gpx".
        val name = resolver.lookupValue(profile.simulation.name)?.ifBlank { null }
            ?: uri.lastPathSegment?.split("/")?.last()
            ?: defaultName
        val simulation = Simulation(id = 0L, name = name, creationDate = LocalDateTime.now())
        simulation.config = SimulationConfig(id = 0L, simulationId = simulation.id).apply {
            // Only the exact string "true" enables looping; "TRUE", "1" or a missing value all
            // leave it off.
            loop = (resolver.lookupValue(profile.simulation.loop) == "true")
        }
        val parts = mutableListOf<Part>()
        // Both counters run across every descriptor and count only accepted items, so skipped
        // entries leave no gaps in the numbering.
        var waypointIdx = 0
        var legIdx = 0

        profile.waypoints?.forEachIndexed { idx, descriptor ->
            Logger.info("Looking up for waypoints with profile description $idx with base sort $waypointIdx")

            // Locators beginning with "/" search the whole document, so two descriptors can match
            // the same nodes and produce duplicate waypoints.
            resolver.lookupNodes(descriptor._node).forEach { item ->
                val params = mapOf("{waypointIdx}" to waypointIdx)
                Logger.warn("Processing waypoint found at index $waypointIdx")
                val waypointLatitude = item.lookupValue(descriptor.latitude, params)?.toDoubleOrNull()
                val waypointLongitude = item.lookupValue(descriptor.longitude, params)?.toDoubleOrNull()
                // Both coordinates must parse as numbers; an item missing either is skipped and
                // does not advance waypointIdx.
                if (waypointLatitude == null || waypointLongitude == null) {
                    Logger.warn("No coordinates ($waypointLatitude, $waypointLongitude) for waypoint at index $waypointIdx. Ignore")
                } else {
                    // The sort value is waypointIdx * 2, giving 0, 2, 4..., so after
                    // PartSortComparator waypoint n sits just before leg n, whose sort is 2n + 1.
                    parts.add(Part.createWaypoint(
                        simulation.id,
                        waypointIdx * 2,
                        waypointLatitude,
                        waypointLongitude
                    ).apply {
                        altitude = item.lookupValue(descriptor.altitude, params)?.toDoubleOrNull() ?: 0.0
                        address = item.lookupValue(descriptor.address, params)?.trimToNull()
                        // Pause is parsed as a double and truncated, so "12.9" becomes 12;
                        // unparseable or missing values give 0.
                        pause = item.lookupValue(descriptor.pause, params)?.toDoubleOrNull()?.toInt() ?: 0
                    })
                    waypointIdx++
                }
            }
            Logger.info("Extracted $waypointIdx waypoints")
        }

        profile.legs?.forEachIndexed { idx, descriptor ->
            Logger.info("Looking up for legs with profile description $idx with base sort $legIdx: ${descriptor._node}")
            // Each matching node is one candidate leg; legIdx advances only when the leg keeps at
            // least two points.
            resolver.lookupNodes(descriptor._node).forEach { item ->
                val params = mapOf("{legIdx}" to legIdx)
                Logger.warn("Processing leg found at index $legIdx")
                val legPoints = mutableListOf<Point>()
                descriptor.points?.let { points ->
                    var pointIdx = 0
                    points.forEachIndexed { pointsIdx, pointsDescriptor ->
                        Logger.info("Looking up for points with profile description $pointsIdx with base sort $pointIdx: ${pointsDescriptor._node}")
                        // The items are collected into a list so estimateSpeed can look ahead at
                        // the next item by index.
                        item.lookupNodes(pointsDescriptor._node, params).toList().let { pointsItems ->
                            Logger.warn("Processing ${pointsItems.size} points")
                            // i indexes the raw item list, including items later dropped for
                            // missing coordinates, while pointIdx counts only kept points.
                            pointsItems.mapIndexedNotNull { i, subItem ->
                                val pointParams = params + mapOf("{pointIdx}" to pointIdx)
                                val latitude = subItem.lookupValue(pointsDescriptor.latitude, pointParams)?.toDoubleOrNull()
                                val longitude = subItem.lookupValue(pointsDescriptor.longitude, pointParams)?.toDoubleOrNull()
                                if (latitude == null || longitude == null) {
                                    Logger.warn("No coordinates ($latitude, $longitude) for point at index $pointIdx. Ignore")
                                    null
                                } else {
                                    val time = subItem.lookupValue(pointsDescriptor.time, pointParams)?.parseDateTime()
                                    // Speed comes from the document first, otherwise it is
                                    // estimated towards the next item, otherwise it is 0.
                                    val speed = subItem.lookupValue(pointsDescriptor.speed, pointParams)?.toFloatOrNull()
                                        ?: estimateSpeed(pointsItems, i, latitude, longitude, time, pointsDescriptor, pointParams)
                                        ?: 0f
                                    Point(
                                        0L,
                                        0L,
                                        pointIdx,
                                        latitude,
                                        longitude,
                                        subItem.lookupValue(pointsDescriptor.altitude, pointParams)?.toDoubleOrNull() ?: 0.0,
                                        speed,
                                        subItem.lookupValue(pointsDescriptor.accuracy, pointParams)?.toFloatOrNull() ?: 0f,
                                    ).also {
                                        pointIdx++
                                    }
                                }
                            }.also { points ->
                                Logger.warn("Extracted ${points.size} points on leg $legIdx")
                                legPoints.addAll(points)
                            }
                        }
                    }
                }

                // A leg needs at least two points; exactly two gives a LINEAR itinerary and more
                // give FREE.
                if (legPoints.count() >= 2) {
                    parts.add(Part.createLegWithPoints(
                        simulation.id,
                        legIdx * 2 + 1,
                        if (legPoints.size == 2) ItineraryMode.LINEAR else ItineraryMode.FREE,
                        legPoints
                    ).apply {
                        // The path length from Distances is truncated to a whole number by toLong.
                        distance = Distances.listPathLength(legPoints).toLong()
                        // An explicit behavior string wins. Otherwise any non-zero altitude marks
                        // the leg as recorded, and if every altitude is 0.0 the Part keeps its own
                        // default.
                        AltitudeBehavior.fromString(item.lookupValue(descriptor.altitudeBehavior, params))?.also {
                            altitudeBehavior = it
                        } ?: run {
                            if (legPoints.any { it.altitude != 0.0 }) {
                                altitudeBehavior = AltitudeBehavior.AltitudeBehaviorRecorded
                            }
                        }
                        // Same rule as altitude: the explicit value first, then recorded if any
                        // point has non-zero speed.
                        SpeedBehavior.fromString(item.lookupValue(descriptor.speedBehavior, params))?.also {
                            speedBehavior = it
                        } ?: run {
                            if (legPoints.any { it.speed != 0f }) {
                                speedBehavior = SpeedBehavior.SpeedBehaviorRecorded
                            }
                        }
                        val accuracyBehavior = AccuracyBehavior.fromString(item.lookupValue(descriptor.accuracyBehavior, params))
                            ?: descriptor.run {
                                val accuracyBase = item.lookupValue(accuracyBase, params)?.toFloatOrNull()
                                val accuracyDelta = item.lookupValue(accuracyDelta, params)?.toFloatOrNull()
                                if (accuracyBase != null && accuracyDelta != null) {
                                    AccuracyBehavior.AccuracyRange(
                                        accuracyBase - accuracyDelta,
                                        accuracyBase + accuracyDelta
                                    )
                                } else {
                                    null
                                }
                            }
                        if (accuracyBehavior != null) {
                            this.accuracyBehavior = accuracyBehavior
                        }
                    })
                    legIdx++
                } else {
                    Logger.warn("Not enough points (${legPoints.size}) for leg at index $legIdx. Ignore")
                }
            }

        }
        Logger.info("Extracted $legIdx legs")

        // Sorting by the even and odd sort values turns the separately collected waypoints and
        // legs into the order waypoint 0, leg 0, waypoint 1, leg 1, and so on.
        simulation.parts.addAll(parts.sortedWith(PartSortComparator()))

        return simulation
    }

    /**
     * Estimates the speed from point i to point i + 1 of the same list in km/h. It returns null
     * when the current time is missing, when i is the last item, or when the next item lacks
     * coordinates or a time; the caller then falls back to 0.
     */
    private fun estimateSpeed(
        list: List<ExpressionResolver>,
        i: Int,
        latitude: Double,
        longitude: Double,
        time: OffsetDateTime?,
        pointsDescriptor: Profile.Points,
        pointParams: Map<String, Int>
    ): Float? {
        return time?.let { time ->
            if (i < list.size - 1) {
                // The next item is looked up with the current point's parameters, not its own.
                val nextItem = list[i + 1]
                val nextLatitude = nextItem.lookupValue(
                    pointsDescriptor.latitude,
                    pointParams
                )?.toDoubleOrNull() ?: return null
                val nextLongitude = nextItem.lookupValue(
                    pointsDescriptor.longitude,
                    pointParams
                )?.toDoubleOrNull() ?: return null
                val nextTime = nextItem.lookupValue(
                    pointsDescriptor.time,
                    pointParams
                )?.parseDateTime() ?: return null
                val durationMs = Duration.between(time, nextTime).toMillis()
                val distance = Distances.distanceMeters(latitude, longitude, nextLatitude, nextLongitude)
                // A zero or negative interval, or points at the same position, gives 0 rather than
                // dividing by zero or returning a negative speed.
                if (durationMs <= 0 || distance <= 0) {
                    0f
                } else {
                    // For example, 100 m in 20000 ms is 5 m/s, which converts to 18 km/h.
                    UnitOf.Speed()
                        .fromMetersPerSecond(distance / (durationMs / 1000.0))
                        .toKilometersPerHour()
                        .toFloat()
                }
            } else {
                null
            }
        }
    }

    private fun InputStream.parseXml(): Node {
        val doc = parser.parse(this)
        // DOM normalize merges adjacent text nodes, so text lookups see one contiguous string
        // instead of fragments.
        doc.documentElement.normalize()
        return doc.documentElement
    }

    private class ProfilePriorityComparator : Comparator<Profile> {
        /**
         * The arguments are swapped, so higher priorities sort first.
         */
        override fun compare(o1: Profile, o2: Profile) =
            compareValues(o2.priority, o1.priority)
    }

    private class PartSortComparator : Comparator<Part> {
        override fun compare(o1: Part, o2: Part) = compareValues(o1.sort, o2.sort)
    }

    /**
     * Resolvers form a tree walk: lookupNodes narrows to child resolvers, and lookupValue reads
     * text from the current one. A null locator or lookup yields an empty sequence or null rather
     * than failing.
     */
    sealed class ExpressionResolver {

        abstract fun lookupNodes(
            locator: ItemsLocator?,
            args: Map<String, Any> = emptyMap()
        ): Sequence<ExpressionResolver>

        abstract fun lookupValue(
            lookup: ValueLookup?,
            args: Map<String, Any> = emptyMap()
        ): String?

        data class ContentResolver(private val value: String) : ExpressionResolver() {
            // A text fragment has no children, so a profile must not nest an items locator under a
            // Contents locator.
            override fun lookupNodes(locator: ItemsLocator?, args: Map<String, Any>) =
                throw IllegalStateException("Can't lookup nodes from Content item")

            override fun lookupValue(lookup: ValueLookup?, args: Map<String, Any>): String? {
                return lookup?.run {
                    extractValue(value, extractor, transform)
                }
            }

            override fun toString() = "Content(value=$value)"
        }

        data class XmlNodeResolver(private val rootNode: Node, private val node: Node, private val parser: XmlParser) :
            ExpressionResolver() {

            // Absolute expressions are evaluated from the document root, relative ones from the current node
            private fun chooseContextNode(delegate: XPathExpressionDelegate): Node {
                return if (delegate.expression.startsWith("/")) {
                    rootNode
                } else {
                    node
                }
            }

            override fun lookupNodes(locator: ItemsLocator?, args: Map<String, Any>): Sequence<ExpressionResolver> {
                return when (locator) {
                    null -> emptySequence()
                    is ItemsLocator.Nodes -> {
                        parser.selectNodes(
                            chooseContextNode(locator.xpath),
                            locator.xpath
                        )?.asSequence()?.map { node ->
                            XmlNodeResolver(rootNode, node.cloneNode(true), parser)
                        }
                    }

                    is ItemsLocator.Contents -> {
                        // The selected text is split into fragments, each wrapped as a
                        // ContentResolver. If the parser returns null, the elvis operator below
                        // yields an empty sequence.
                        parser.selectText(
                            chooseContextNode(locator.xpath),
                            locator.xpath
                        )?.let {
                            locator.splitter.split(it)
                        }?.asSequence()?.map { text ->
                            ContentResolver(text)
                        }
                    }
                } ?: emptySequence()
            }

            override fun lookupValue(lookup: ValueLookup?, args: Map<String, Any>): String? {
                return lookup?.run {
                    val entryText = when (val locator = locator) {
                        is ContentLocator.Node -> {
                            // The selected value is trimmed before extraction, so surrounding
                            // whitespace never reaches the extractor or the number parsing done by
                            // callers.
                            parser.selectValue(chooseContextNode(locator.xpath), locator.xpath)?.trim()
                        }

                        is ContentLocator.Current -> {
                            // Current reads the text of the resolver's own node, which for a
                            // cloned match is the text of that subtree.
                            parser.nodeText(node, false, null)?.trim()
                        }
                    }
                    debugLog("Extract value from %s: %s", locator, entryText ?: "")
                    extractValue(entryText, extractor, transform)
                }
            }

            override fun toString() = "Node(rootNode=$rootNode, node=$node, parser=$parser)"
        }

        /**
         * Raw keeps the whole string, and Match keeps one group of the first regex match. When
         * nothing matches, null still goes through transform, which passes it on as null.
         */
        fun extractValue(value: String?, extractor: Extractor, transform: Transform): String? {
            return value?.let {
                val entryValue = when (extractor) {
                    is Extractor.Raw -> it
                    is Extractor.Match -> {
                        extractor.pattern.find(it)?.groups?.get(extractor.group)?.value
                    }
                }
                debugLog("Extracted value: %s", entryValue.toString())
                transform(entryValue, transform)
            }
        }

        protected fun debugLog(message: String, vararg args: Any?) {
            // These trace messages are emitted at warn level, but only when DebugFlags is enabled.
            if (DebugFlags.isEnabled()) {
                Logger.warn(message, *args)
            }
        }

        private fun transform(
            value: String?,
            transform: Transform
        ): String? {
            return when (transform) {
                is Transform.Noop -> value
                is Transform.Multiply -> {
                    // Multiply works on numeric text and returns Double text, for example "1.5"
                    // with factor 1000 becomes "1500.0"; non-numeric input gives null.
                    value?.toDoubleOrNull()?.times(transform.factor)?.toString()
                }
            }
        }
    }

}
