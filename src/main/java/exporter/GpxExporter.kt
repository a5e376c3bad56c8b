/*
 * Turns a Simulation into a GPX 1.1 XML string. The export builds a namespace-aware DOM with a gpx
 * root, a metadata block holding the name and elverix:loop, one wpt per waypoint part, and one trk
 * with a trkseg per leg part. Pause, address, per-point speed and accuracy, and the leg behaviors
 * go into elverix-prefixed extensions. The finished document is serialized in one step at the end.
 */
package exporter

import fr.weldavo.elverix.domain.simulation.Simulation
import javax.xml.parsers.DocumentBuilderFactory
import app.xml.appendElement
import app.xml.appendElementNS
import app.xml.getDocument
import app.xml.populateElement
import app.xml.toXmlString

/**
 * The version argument only fills the version attribute of the gpx root, and its default is passed
 * through unchanged.
 */
class GpxExporter(private val version: String = "3000037") : SimulationExporter() {
    override fun export(simulation: Simulation): String {
        // Both filters keep the order of simulation.parts, but all waypoints are written before
        // the track. A waypoint placed between two legs therefore ends up ahead of both, which
        // matches the GPX 1.1 order of wpt before trk.
        val waypoints = simulation.parts.filter { it.isWaypoint }
        val legs = simulation.parts.filter { it.isLeg }

        // Namespace awareness is needed for the prefixed elverix: elements to be created under the
        // declared namespace.
        val document = DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }
            .newDocumentBuilder()
            .newDocument()
        val gpx = document.appendElementNS(
            "http://www.topografix.com/GPX/1/1", "gpx",
            attributes = mapOf(
                "creator" to "Elverix 2.0",
                "version" to version,
                "xmlns:elverix" to "https://elverix-app.com/import-gpx-2.xsd"
            )
        )

        // Container elements are only attached once they received children
        val metadata = gpx.getDocument().createElement("metadata").populateElement(null, emptyMap())
        metadata.appendElement("name", simulation.name)
        val metadataExtensions = metadata.getDocument().createElement("extensions").populateElement(null, emptyMap())
        // An unset config or loop still writes elverix:loop, with an empty string as its text.
        metadataExtensions.appendElement("elverix:loop", simulation.config?.loop?.toString() ?: "")
        if (metadataExtensions.childNodes.length > 0) {
            metadata.appendChild(metadataExtensions)
        }
        if (metadata.childNodes.length > 0) {
            gpx.appendChild(metadata)
        }

        waypoints.forEach { waypoint ->
            val wpt = gpx.getDocument().createElement("wpt").populateElement(
                null,
                mapOf("lat" to waypoint.latitude.toString(), "lon" to waypoint.longitude.toString())
            )
            // An altitude of exactly 0.0 is taken as unset and writes no ele. Any other value,
            // negative ones included, is written with Double.toString, so 35.5 gives "35.5".
            if (waypoint.altitude != 0.0) {
                wpt.appendElement("ele", waypoint.altitude.toString())
            }
            val extensions = wpt.getDocument().createElement("extensions").populateElement(null, emptyMap())
            // Only a strictly positive pause is written, so zero or negative pauses leave no
            // elverix:pause.
            if (waypoint.pause > 0) {
                extensions.appendElement("elverix:pause", waypoint.pause.toString())
            }
            val address = waypoint.address
            // Null, empty or whitespace-only addresses are skipped.
            if (!address.isNullOrBlank()) {
                extensions.appendElement("elverix:address", waypoint.address)
            }
            if (extensions.childNodes.length > 0) {
                wpt.appendChild(extensions)
            }
            gpx.appendChild(wpt)
        }

        if (legs.isNotEmpty()) {
            val track = gpx.getDocument().createElement("trk").populateElement(null, emptyMap())
            // Each leg becomes its own trkseg inside the one shared trk, in leg order, so a leg
            // with three points gives one trkseg holding three trkpt.
            legs.forEach { leg ->
                val segment = track.getDocument().createElement("trkseg").populateElement(null, emptyMap())
                leg.points.forEach { point ->
                    val trackPoint = segment.getDocument().createElement("trkpt").populateElement(
                        null,
                        mapOf("lat" to point.latitude.toString(), "lon" to point.longitude.toString())
                    )
                    if (point.altitude != 0.0) {
                        trackPoint.appendElement("ele", point.altitude.toString())
                    }
                    val extensions = trackPoint.getDocument().createElement("extensions").populateElement(null, emptyMap())
                    // Speed and accuracy are written only when above zero. A point with speed 0
                    // and accuracy 4.5 gets just elverix:accuracy, and a point with neither gets
                    // no extensions element.
                    if (point.speed > 0f) {
                        extensions.appendElement("elverix:speed", point.speed.toString())
                    }
                    if (point.accuracy > 0f) {
                        extensions.appendElement("elverix:accuracy", point.accuracy.toString())
                    }
                    if (extensions.childNodes.length > 0) {
                        trackPoint.appendChild(extensions)
                    }
                    segment.appendChild(trackPoint)
                }
                val segmentExtensions = segment.getDocument().createElement("extensions").populateElement(null, emptyMap())
                // The three leg behaviors are written on every segment through toStringValue, with
                // no condition on their values.
                segmentExtensions.appendElement("elverix:speed", leg.speedBehavior.toStringValue())
                segmentExtensions.appendElement("elverix:accuracy", leg.accuracyBehavior.toStringValue())
                segmentExtensions.appendElement("elverix:altitude", leg.altitudeBehavior.toStringValue())
                if (segmentExtensions.childNodes.length > 0) {
                    segment.appendChild(segmentExtensions)
                }
                if (segment.childNodes.length > 0) {
                    track.appendChild(segment)
                }
            }
            if (track.childNodes.length > 0) {
                gpx.appendChild(track)
            }
        }

        // The whole document, root included, is serialized into the returned string.
        return document.toXmlString()
    }
}
