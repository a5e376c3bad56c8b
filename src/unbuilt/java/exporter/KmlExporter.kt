package exporter

import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import javax.xml.parsers.DocumentBuilderFactory
import xml.asString
import xml.elementText
import xml.requireDocument
import xml.root
import xml.withContent

/**
 * KML counterpart of the GPX export. The version ends up in the root's version attribute.
 */
internal class KmlExporter(private val version: String = "3000037") : SimulationExporter() {

    private fun formatCoordinates(latitude: Double, longitude: Double, altitude: Double): String =
        "$longitude,$latitude,$altitude"

    // Produces "latitude,longitude,altitude"
    private fun formatPoint(point: Point): String =
        formatCoordinates(point.longitude, point.latitude, point.altitude)

    private fun formatCoordinateList(points: List<Point>): String =
        buildString {
            // Every point, including the last, is followed by a space, which the substring below
            // trims off. For example, two points give "a b".
            points.forEach { point ->
                append(formatPoint(point))
                append(" ")
            }
        }
            .let { it.substring(0, it.length - 1) }

    override fun export(simulation: Simulation): String {
        // Waypoint and leg folders are numbered separately, each from zero, by their position
        // among the filtered parts.
        val waypoints = simulation.parts.filter { it.isWaypoint }
        val legs = simulation.parts.filter { it.isLeg }

        val document = DocumentBuilderFactory.newInstance()
            .apply { isNamespaceAware = true }
            .newDocumentBuilder()
            .newDocument()
        // The root kml element is returned by root; elementText then adds Document, and everything
        // below is attached to Document.
        val kmlDocument = document.root(
            "http://www.opengis.net/kml/2.2", "kml",
            attributes = mapOf(
                "creator" to "Elverix 2.0",
                "version" to version,
                "xmlns:elverix" to "https://elverix-app.com/import-kml-2.xsd"
            )
        ).elementText("Document")
        kmlDocument.elementText("name", simulation.name)
        // An unset config or loop still writes elverix:loop, with empty text.
        kmlDocument.elementText("elverix:loop", simulation.config?.loop?.toString() ?: "")

        // Container elements are only attached once they received children
        if (waypoints.isNotEmpty()) {
            val folder = kmlDocument.requireDocument().createElement("Folder").withContent(null, emptyMap())
            folder.elementText("name", "Waypoints")
            folder.elementText("open", "1")
            waypoints.forEachIndexed { index, leg ->
                val placemark = folder.requireDocument().createElement("Placemark").withContent(null, emptyMap())
                placemark.elementText("name", "Waypoint $index")
                val pointNode = placemark.requireDocument().createElement("Point").withContent(null, emptyMap())
                // Here the point is written as "longitude,latitude,altitude" via formatCoordinates
                // directly, not through formatPoint.
                pointNode.elementText("coordinates", formatCoordinates(leg.latitude, leg.longitude, leg.altitude))
                if (pointNode.childNodes.length > 0) {
                    placemark.appendChild(pointNode)
                }
                if (leg.pause > 0) {
                    placemark.elementText("elverix:pause", leg.pause.toString())
                }
                val address = leg.address
                if (!address.isNullOrBlank()) {
                    placemark.elementText("elverix:address", leg.address)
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
            val folder = kmlDocument.requireDocument().createElement("Folder").withContent(null, emptyMap())
            folder.elementText("name", "Tracks")
            folder.elementText("open", "1")
            legs.forEachIndexed { index, leg ->
                val placemark = folder.requireDocument().createElement("Placemark").withContent(null, emptyMap())
                placemark.elementText("name", "leg $index")
                val lineString = placemark.requireDocument().createElement("LineString").withContent(null, emptyMap())
                lineString.elementText("tessellate", "1")
                // The whole leg is written as one space-separated coordinates string.
                lineString.elementText("coordinates", formatCoordinateList(leg.points))
                // The per-point list is written only when some point has a positive speed or a
                // non-zero accuracy. Inside it, only positive speeds and positive accuracies
                // become attributes.
                if (leg.points.any { it.speed > 0 || it.accuracy != 0f }) {
                    val pointsNode = lineString.requireDocument().createElement("elverix:points").withContent(null, emptyMap())
                    leg.points.forEach { point ->
                        val coordinates = formatPoint(point)
                        // LinkedHashMap keeps speed before accuracy in the written attributes.
                        val attributes = LinkedHashMap<String, String>().apply {
                            if (point.speed > 0f) put("speed", point.speed.toString())
                            if (point.accuracy > 0f) put("accuracy", point.accuracy.toString())
                        }
                        pointsNode.elementText("elverix:point", coordinates, attributes)
                    }
                    if (pointsNode.childNodes.length > 0) {
                        lineString.appendChild(pointsNode)
                    }
                }
                if (lineString.childNodes.length > 0) {
                    placemark.appendChild(lineString)
                }
                // The behaviors follow the LineString, so they come last among the placemark's
                // children.
                placemark.elementText("elverix:speed", leg.speedBehavior.serialize())
                placemark.elementText("elverix:accuracy", leg.accuracyBehavior.serialize())
                placemark.elementText("elverix:altitude", leg.altitudeBehavior.serialize())
                if (placemark.childNodes.length > 0) {
                    folder.appendChild(placemark)
                }
            }
            if (folder.childNodes.length > 0) {
                kmlDocument.appendChild(folder)
            }
        }

        return document.asString()
    }
}
