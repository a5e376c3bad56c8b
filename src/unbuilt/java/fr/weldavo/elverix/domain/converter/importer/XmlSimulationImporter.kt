/*
 * Builds a Simulation from an XML document, using a Profile to say where each value lives and how
 * to clean it. matchProfile tries profiles from highest priority down and returns the first whose
 * content matchers all give non-blank text; parseSimulation then reads the name and loop flag and
 * turns waypoint and leg nodes into Parts. The nested Item types wrap either a DOM node or one
 * piece of split text, and every lookup ends in extractValue so regex extraction and scaling apply
 * the same way everywhere. Waypoints get even sort keys and legs odd ones, so the final sort
 * interleaves them.
 */
package fr.weldavo.elverix.domain.converter.importer

import android.content.Context
import android.net.Uri
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import com.digidemic.unitof.UnitOf
import fr.weldavo.elverix.core.utils.DistanceCalculator
import fr.weldavo.elverix.core.xml.DomParser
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
import fr.weldavo.elverix.extensions.asNodeSequence
import fr.weldavo.elverix.extensions.toAddress
import fr.weldavo.elverix.extensions.toOffsetDateTime
import logging.Logger
import org.threeten.bp.Duration
import org.threeten.bp.LocalDateTime
import org.threeten.bp.OffsetDateTime
import streams.openStream
import java.io.IOException
import java.io.InputStream

/**
 * The uri is opened only by detectProfile and loadSimulation, and defaultName is the last fallback
 * for the simulation name; every Item created here shares the single parser field below.
 */
class XmlSimulationImporter(
    private val uri: Uri,
    private val defaultName: String
) : Importer() {

    /**
     * A lookup target: Content can only give values, while Node can give values and also child
     * items; both return null for a null lookup.
     */
    sealed class Item {
        abstract fun lookupValue(lookup: ValueLookup?, args: Map<String, Int> = emptyMap()): String?
        abstract fun lookupNodes(locator: ItemsLocator?, args: Map<String, Int> = emptyMap()): Sequence<Item>

        /**
         * Works in two stages: the extractor picks text, then the transform rescales it. For
         * example, "12.5 km" with a Match pattern whose group 1 is the number gives "12.5", and
         * Multiply with factor 1000 then gives "12500.0". A Match with no hit, or with a missing
         * group, gives null.
         */
        fun extractValue(value: String?, extractor: Extractor, transform: Transform): String? {
            // A null input stops here, so neither the extractor nor the transform runs and no
            // debug line is written.
            val v = if (value == null) return null else when (extractor) {
                is Extractor.Raw -> value
                is Extractor.Match -> {
                    extractor.pattern.find(value)?.groups?.get(extractor.group)?.value
                }
            }
            logDebug("Extracted value: %s", v.toString())
            return when (transform) {
                is Transform.Noop -> v
                // A value that can't be multiplied yields null
                is Transform.Multiply -> v?.toDoubleOrNull()?.times(transform.factor)?.toString()
            }
        }

        /**
         * Logs at warn level, and only when isDebugBuild() returns true.
         */
        protected fun logDebug(message: String, vararg args: Any?) {
            if (isDebugBuild()) {
                Logger.warn(message, *args)
            }
        }

        /**
         * Holds one piece produced by a Contents splitter; the lookup's locator is ignored and the
         * extractor runs straight on the stored text.
         */
        data class Content(private val value: String) : Item() {
            override fun lookupNodes(
                locator: ItemsLocator?,
                args: Map<String, Int>
            ): Sequence<Item> {
                // A text piece has no children, so asking it for nodes is treated as a profile
                // error rather than an empty result.
                throw IllegalStateException("Can't lookup nodes from Content item")
            }

            override fun lookupValue(lookup: ValueLookup?, args: Map<String, Int>): String? {
                if (lookup == null) return null
                return extractValue(value, lookup.extractor, lookup.transform)
            }
        }

        /**
         * rootNode is kept next to the current node so that XPath expressions can be resolved
         * against either (see resolveBase); children inherit the same rootNode and parser.
         */
        data class Node(
            val rootNode: org.w3c.dom.Node,
            private val node: org.w3c.dom.Node,
            val parser: DomParser
        ) : Item() {

            override fun lookupNodes(
                locator: ItemsLocator?,
                args: Map<String, Int>
            ): Sequence<Item> {
                return when (locator) {
                    null -> emptySequence()
                    is ItemsLocator.Nodes -> {
                        // Matched nodes are deep-cloned before wrapping, and each keeps the
                        // document root. A null result from evaluateNodes falls through to the
                        // trailing elvis and becomes an empty sequence.
                        parser.evaluateNodes(locator.xpath.resolveBase(), locator.xpath)?.asNodeSequence()
                            ?.map { Node(rootNode, it.cloneNode(true), parser) }
                    }

                    is ItemsLocator.Contents -> {
                        // Missing text returns an empty sequence early; otherwise each piece the
                        // splitter returns becomes its own Content item.
                        val content = parser.evaluateText(
                            locator.xpath.resolveBase(),
                            locator.xpath
                        ) ?: return emptySequence()
                        locator.splitter.split(content).asSequence().map { v -> Content(v) }
                    }
                } ?: emptySequence()
            }

            /**
             * A Node locator evaluates its XPath, while Current reads this node's own text; either
             * result is trimmed, logged, and then passed to extractValue.
             */
            override fun lookupValue(lookup: ValueLookup?, args: Map<String, Int>): String? =
                if (lookup == null) null else when (lookup.locator) {
                    is ContentLocator.Node -> parser.evaluateString(lookup.locator.xpath.resolveBase(), lookup.locator.xpath)?.trim()
                    is ContentLocator.Current -> parser.readText(node, false, null)?.trim()
                }.also {
                    logDebug("Extract value from %s: %s", lookup.locator, it ?: "")
                }.let {
                    extractValue(
                        it,
                        lookup.extractor,
                        lookup.transform
                    )
                }

            private fun XPathExpressionDelegate.resolveBase() = if(expression.contains("/")) rootNode else node
        }
    }

    /**
     * Estimates speed from the next item in the same list. It returns null when this point has no
     * time, is the last item, or the next item lacks latitude, longitude or time. The distance is
     * treated as meters: 100 m over 10000 ms gives 10 m/s, which is 36 km/h.
     */
    private fun estimateSpeed(list: List<Item>, index: Int, latitude: Double, longitude: Double, time: OffsetDateTime?, points: Profile.Points, args: Map<String, Int>): Float? {
        if(time == null) return null
        if(index >= list.size - 1) return null
        val nextPoint = list[(index + 1)]
        val point2Latitude = nextPoint.lookupValue(points.latitude, args)?.toDoubleOrNull() ?: return null
        val point2Longitude = nextPoint.lookupValue(points.longitude, args)?.toDoubleOrNull() ?: return null
        val point2Time = nextPoint.lookupValue(points.time, args)?.toOffsetDateTime() ?: return null

        val timeDiff = Duration.between(time, point2Time).toMillis().toDouble()
        val distanceBetween = DistanceCalculator.distance(latitude, longitude, point2Latitude, point2Longitude)
        // Equal or backward timestamps, or identical coordinates, give 0f instead of dividing by
        // zero or giving a negative speed.
        if(timeDiff > 0 && distanceBetween > 0) {
            return UnitOf.Speed().fromMetersPerSecond(distanceBetween / (timeDiff / 1000)).toKilometersPerHour().toFloat()
        }
        return 0f
    }

    private val parser = DomParser()

    /**
     * normalize merges adjacent text nodes, so text reads do not stop partway through split text.
     */
    private fun parseDocument(stream: InputStream) =
        parser.parse(stream).documentElement.apply { normalize() }

    @Throws(IOException::class)
    fun detectProfile(context: Context, profiles: List<Profile>): Profile? {
        Logger.info("Auto-detecting profile for uri $uri")
        return openStream(uri, context).use {
            matchProfile(it, profiles)
        }
    }

    /**
     * Each profile's contentMatchers is a list of lookups run from the document root. A null list
     * never matches, because null == true is false, while an empty list always matches, because
     * all is true on an empty list.
     */
    fun matchProfile(inputStream: InputStream, profiles: List<Profile>): Profile? {
        val root = parseDocument(inputStream)
        val rootItem = Item.Node(root, root, parser)
        return profiles
            .sortedByDescending { it.priority }
            .firstOrNull { profile ->
                Logger.debug(
                    "Matching file with profile ${profile.name} (${profile.type.extension})"
                )
                profile.contentMatchers?.all { matcher ->
                    val value = rootItem.lookupValue(matcher)
                    value.isNullOrBlank().not()
                } == true
            }
    }

    @Throws(IOException::class)
    fun loadSimulation(context: Context, profile: Profile): Simulation {
        return openStream(uri, context).use {
            parseSimulation(it, profile)
        }
    }

    /**
     * Parses the whole stream with the given profile and does not check whether that profile
     * matched.
     */
    override fun parseSimulation(inputStream: InputStream, profile: Profile): Simulation {
        val rootNode = parseDocument(inputStream)
        val root: Item = Item.Node(rootNode, rootNode, parser)

        // Parse simulation basic info
        val rawSimulation = Simulation(
            id = 0L,
            name = root.lookupValue(profile.simulation.name)?.takeIf { it.isNotBlank() }
                ?: uri.lastPathSegment?.split("/")?.last()
                ?: defaultName,
            createdOn = LocalDateTime.now()
        )
        // Ids are 0L here. loop is true only when the lookup gives exactly "true" after trimming,
        // extraction and transform.
        val rawSimulationConfig = SimulationConfig(0L, rawSimulation.id)
        rawSimulationConfig.loop = root.lookupValue(profile.simulation.loop) == "true"
        rawSimulation.config = rawSimulationConfig

        val rawParts = run {
            val parts = mutableListOf<Part>()

            //Extract waypoints
            profile.waypoints?.let { waypoints ->
                var waypointsPartCounter = 0
                // waypointsPartCounter carries across all waypoint profiles and goes up only for
                // waypoints that have coordinates, so sort keys 0, 2, 4 stay dense even when nodes
                // are skipped.
                waypoints.forEachIndexed { currentProfileIndex, waypointProfile ->
                    Logger.info("Looking up for waypoints with profile description $currentProfileIndex with base sort $waypointsPartCounter")
                    root.lookupNodes(waypointProfile._node).forEach { waypointNode ->
                        val args = mapOf("{waypointIdx}" to waypointsPartCounter)
                        Logger.warn( "Processing waypoint found at index $waypointsPartCounter")

                        val latitude = waypointNode.lookupValue(waypointProfile.latitude, args)?.toDoubleOrNull()
                        val longitude = waypointNode.lookupValue(waypointProfile.longitude, args)?.toDoubleOrNull()

                        if (latitude != null && longitude != null) {
                            val waypoint = Part.waypoint(
                                simulationId = rawSimulation.id,
                                sort = waypointsPartCounter * 2,
                                latitude = latitude,
                                longitude = longitude
                            ).apply {
                                // A missing or unparsable altitude or pause becomes 0, and a
                                // missing address stays null.
                                altitude = waypointNode.lookupValue(waypointProfile.altitude, args)?.toDoubleOrNull() ?: 0.0
                                address = waypointNode.lookupValue(waypointProfile.address, args)?.toAddress()
                                pause = waypointNode.lookupValue(waypointProfile.pause, args)?.toIntOrNull() ?: 0
                            }

                            parts.add(waypoint)
                            waypointsPartCounter++
                        } else {
                            Logger.warn("No coordinates ($latitude, $longitude) for waypoint at index $waypointsPartCounter. Ignore")
                        }
                    }
                    Logger.info( "Extracted $waypointsPartCounter waypoints")
                }
            }

            // Extract legs
            var legsPartCounter = 0
            // legsPartCounter, like the waypoint counter, goes up only for legs that are kept,
            // giving sort keys 1, 3, 5.
            profile.legs?.forEachIndexed { currentProfileIndex, legProfile ->
                Logger.info("Looking up for legs with profile description $currentProfileIndex with base sort $legsPartCounter: ${legProfile._node}")
                root.lookupNodes(legProfile._node).forEach { legNode ->
                    val args = mapOf("{legIdx}" to legsPartCounter)
                    Logger.warn( "Processing leg found at index $legsPartCounter")
                    val rawPoints = mutableListOf<Point>()
                    // pointsCounter numbers the points of the whole leg across all its points
                    // profiles, while legPointCounter counts only the current profile and is used
                    // for logging.
                    var pointsCounter = 0
                    legProfile.points?.forEachIndexed { currentProfileIndex, pointsProfile ->
                        Logger.info("Looking up for points with profile description $currentProfileIndex with base sort $pointsCounter: ${pointsProfile._node}")
                        val pointItems = legNode.lookupNodes(pointsProfile._node, args).toList()
                        Logger.warn( "Processing ${pointItems.size} points")
                        var legPointCounter = 0
                        pointItems.forEachIndexed { currentIt, posNode ->
                            val args = args + ("{pointIdx}" to pointsCounter)
                            val latitude = posNode.lookupValue(pointsProfile.latitude, args)?.toDoubleOrNull()
                            val longitude = posNode.lookupValue(pointsProfile.longitude, args)?.toDoubleOrNull()

                            if (latitude != null && longitude != null) {
                                val time = posNode.lookupValue(pointsProfile.time, args)?.toOffsetDateTime()
                                // Uses the profile's explicit speed first, then an estimate from
                                // the next item in pointItems, then 0f. The estimate looks at the
                                // raw item list, so the neighbour may be an item that was itself
                                // skipped for missing coordinates.
                                val speed = (posNode.lookupValue(pointsProfile.speed, args)?.toFloatOrNull()
                                    ?: estimateSpeed(pointItems, currentIt, latitude, longitude, time, pointsProfile, args)
                                    ?: 0f)

                                rawPoints.add(Point(
                                    0L,
                                    0L,
                                    pointsCounter,
                                    latitude,
                                    longitude,
                                    posNode.lookupValue(pointsProfile.altitude, args)?.toDoubleOrNull() ?: 0.0,
                                    speed,
                                    posNode.lookupValue(pointsProfile.accuracy, args)?.toFloatOrNull() ?: 0f
                                ))

                                pointsCounter++
                                legPointCounter++
                            } else {
                                Logger.warn("No coordinates ($latitude, $longitude) for point at index $pointsCounter. Ignore")
                            }
                        }
                        Logger.warn("Extracted $legPointCounter points on leg $legsPartCounter")
                    }

                    // A leg needs at least two points. Exactly two makes a LINEAR leg, and three
                    // or more make a FREE leg.
                    if (rawPoints.size >= 2) {
                        val simulationMode = if (rawPoints.size == 2) ItineraryMode.LINEAR else ItineraryMode.FREE
                        val rawLeg = Part.leg(
                            simulationId = rawSimulation.id,
                            sort = legsPartCounter * 2 + 1,
                            simulationMode = simulationMode,
                            points = rawPoints.toList()
                        ).apply {
                            // The total distance is truncated to a Long.
                            distance = DistanceCalculator.totalDistance(rawPoints).toLong()

                            // Parse altitude behavior
                            val altitudeBehavior = AltitudeBehavior.parse(legNode.lookupValue(legProfile.altitudeBehavior, args))
                            // An explicit behavior from the profile wins. Otherwise a leg is
                            // marked Provided only if some point has a non-zero altitude, and if
                            // not, the leg's own default stays.
                            if (altitudeBehavior != null) {
                                this.altitudeBehavior = altitudeBehavior
                            } else if (rawPoints.any { it.altitude != 0.0 }) {
                                this.altitudeBehavior = AltitudeBehavior.Provided
                            }

                            // Parse speed behavior
                            val speedBehavior = SpeedBehavior.parse(legNode.lookupValue(legProfile.speedBehavior, args))
                            // The same precedence applies to speed, where estimated speeds also
                            // count as non-zero.
                            if (speedBehavior != null) {
                                this.speedBehavior = speedBehavior
                            } else if (rawPoints.any { it.speed != 0f }) {
                                this.speedBehavior = SpeedBehavior.Provided
                            }

                            // Parse accuracy behavior
                            val accuracyBehavior = AccuracyBehavior.parse(legNode.lookupValue(legProfile.accuracyBehavior, args))
                            // With no explicit accuracy behavior, both base and delta must parse
                            // to build a Range; for example base 10 and delta 3 give 7 to 13. If
                            // either is missing, the default is kept.
                            if (accuracyBehavior != null) {
                                this.accuracyBehavior = accuracyBehavior
                            } else {
                                val accuracyBase = legNode.lookupValue(legProfile.accuracyBase, args)?.toFloatOrNull()
                                val accuracyDelta = legNode.lookupValue(legProfile.accuracyDelta, args)?.toFloatOrNull()
                                if(accuracyBase != null && accuracyDelta != null) {
                                    this.accuracyBehavior = AccuracyBehavior.Range(
                                        minAccuracy = accuracyBase - accuracyDelta,
                                        maxAccuracy = accuracyBase + accuracyDelta,
                                    )
                                }
                            }
                        }

                        parts.add(rawLeg)
                        legsPartCounter++
                    } else {
                        Logger.warn("Not enough points (${rawPoints.size}) for leg at index $legsPartCounter. Ignore")
                    }
                }
            }
            Logger.info( "Extracted $legsPartCounter legs")
            // Sorting interleaves the parts as waypoint 0, leg 0, waypoint 1, leg 1, and so on,
            // following the even and odd sort keys.
            parts.sortedBy { it.sort }
        }

        // Parts are added only after sorting, so the simulation's part order follows the sort keys
        // rather than the order in which parts were extracted.
        rawSimulation.parts.addAll(rawParts)

        return rawSimulation
    }

}
