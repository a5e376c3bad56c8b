/*
 * Turns a Simulation into a KML 2.2 XML string. A namespace-aware DOM gets a kml root whose
 * Document holds the name and elverix:loop, followed by up to two Folders. The "Waypoints" folder
 * has one Placemark with a Point per waypoint, and the "Tracks" folder has one Placemark with a
 * LineString per leg. Coordinates are written as text in KML's longitude,latitude,altitude order
 * by the private formatting helpers. Elverix-prefixed elements carry pause, address, per-point
 * speed and accuracy, and the leg behaviors.
 */
package exporter

import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import javax.xml.parsers.DocumentBuilderFactory
import app.xml.appendElement
import app.xml.appendElementNS
import app.xml.getDocument
import app.xml.populateElement
import app.xml.toXmlString

internal class KmlExporter(private val version: String = "3000037") : SimulationExporter() {

    /**
     * KML puts longitude before latitude, so latitude 48.85, longitude 2.35 and altitude 35.0 give
     * "2.35,48.85,35.0". Unlike the GPX export, the altitude is written even when it is 0.0.
     */
    private fun formatCoordinates(latitude: Double, longitude: Double, altitude: Double): String =
        "$longitude,$latitude,$altitude"

    // Produces "longitude,latitude,altitude"
    private fun formatPoint(point: Point): String =
        formatCoordinates(point.latitude, point.longitude, point.altitude)

    /**
     * The result fills a LineString coordinates element, with single spaces between the points.
     */
    private fun formatCoordinateList(points: List<Point>): String =
        buildString {
            // Every point, including the last, is followed by a space, which dropLast below trims
            // off. For example, two points give "a b", and no points give "".
            points.forEach { point ->
                append(formatPoint(point))
                append(" ")
            }
        }
            .dropLast(1)

    override fun export(simulation: Simulation): String {
        // Filtering keeps part order within each kind, but waypoints and legs land in separate
        // folders.
        val waypoints = simulation.parts.filter { it.isWaypoint }
        val legs = simulation.parts.filter { it.isLeg }

        val document = DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }
            .newDocumentBuilder()
            .newDocument()
        // The root kml element is returned by appendElementNS; appendElement then adds Document, and
        // everything below is attached to Document.
        val kmlDocument = document.appendElementNS(
            "http://www.opengis.net/kml/2.2", "kml",
            attributes = mapOf(
                "creator" to "Elverix 2.0",
                "version" to version,
                "xmlns:elverix" to "https://elverix-app.com/import-kml-2.xsd"
            )
        ).appendElement("Document")
        kmlDocument.appendElement("name", simulation.name)
        // An unset config or loop still writes elverix:loop, with empty text.
        kmlDocument.appendElement("elverix:loop", simulation.config?.loop?.toString() ?: "")

        // Container elements are only attached once they received children
        if (waypoints.isNotEmpty()) {
            val folder = kmlDocument.getDocument().createElement("Folder").populateElement(null, emptyMap())
            folder.appendElement("name", "Waypoints")
            folder.appendElement("open", "1")
            // The index counts from zero within the waypoint list only, so the first waypoint is
            // named "Waypoint 0" whatever its position among all parts.
            waypoints.forEachIndexed { index, waypoint ->
                val placemark = folder.getDocument().createElement("Placemark").populateElement(null, emptyMap())
                placemark.appendElement("name", "Waypoint $index")
                val pointNode = placemark.getDocument().createElement("Point").populateElement(null, emptyMap())
                // Here the point is written as "longitude,latitude,altitude" via formatCoordinates
                // directly, as formatPoint does for the leg points.
                pointNode.appendElement("coordinates", formatCoordinates(waypoint.latitude, waypoint.longitude, waypoint.altitude))
                if (pointNode.childNodes.length > 0) {
                    placemark.appendChild(pointNode)
                }
                // Only a positive pause and a non-blank address are written, as children of the
                // Placemark placed after the Point.
                if (waypoint.pause > 0) {
                    placemark.appendElement("elverix:pause", waypoint.pause.toString())
                }
                val address = waypoint.address
                if (!address.isNullOrBlank()) {
                    placemark.appendElement("elverix:address", waypoint.address)
                }
                if (placemark.childNodes.length > 0) {
                    folder.appendChild(placemark)
                }
            }
            if (folder.childNodes.length > 0) {
                kmlDocument.appendChild(folder)
            }
        }

        if (legs.isNotEmpty()) {
            val folder = kmlDocument.getDocument().createElement("Folder").populateElement(null, emptyMap())
            folder.appendElement("name", "Tracks")
            folder.appendElement("open", "1")
            legs.forEachIndexed { index, leg ->
                val placemark = folder.getDocument().createElement("Placemark").populateElement(null, emptyMap())
                // Leg names also count from zero among legs only, giving "leg 0", "leg 1" and so
                // on.
                placemark.appendElement("name", "leg $index")
                val lineString = placemark.getDocument().createElement("LineString").populateElement(null, emptyMap())
                // A tessellate value of 1 lets KML viewers draw the line following the ground
                // between coordinates.
                lineString.appendElement("tessellate", "1")
                lineString.appendElement("coordinates", formatCoordinateList(leg.points))
                // The elverix:points list is built only when some point has a positive speed or a
                // nonzero accuracy. It then holds one elverix:point for every point of the leg,
                // each with its coordinates as text and only the attributes whose value is above
                // zero. For example, speed 0 and accuracy 3.0 give just accuracy="3.0".
                if (leg.points.any { it.speed > 0 || it.accuracy != 0f }) {
                    val pointsNode = lineString.getDocument().createElement("elverix:points").populateElement(null, emptyMap())
                    leg.points.forEach { point ->
                        val coordinates = formatPoint(point)
                        // The LinkedHashMap keeps speed ahead of accuracy in the map handed to
                        // appendElement.
                        val attributes = LinkedHashMap<String, String>().apply {
                            if (point.speed > 0f) put("speed", point.speed.toString())
                            if (point.accuracy > 0f) put("accuracy", point.accuracy.toString())
                        }
                        pointsNode.appendElement("elverix:point", coordinates, attributes)
                    }
                    if (pointsNode.childNodes.length > 0) {
                        lineString.appendChild(pointsNode)
                    }
                }
                if (lineString.childNodes.length > 0) {
                    placemark.appendChild(lineString)
                }
                // The three behaviors sit directly under the Placemark, after the LineString, with
                // no condition on their values.
                placemark.appendElement("elverix:speed", leg.speedBehavior.toStringValue())
                placemark.appendElement("elverix:accuracy", leg.accuracyBehavior.toStringValue())
                placemark.appendElement("elverix:altitude", leg.altitudeBehavior.toStringValue())
                if (placemark.childNodes.length > 0) {
                    folder.appendChild(placemark)
                }
            }
            if (folder.childNodes.length > 0) {
                kmlDocument.appendChild(folder)
            }
        }

        // The whole document is serialized into the returned string.
        return document.toXmlString()
    }
}
