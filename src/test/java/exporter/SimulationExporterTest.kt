/*
 * Exports a saved ride to GPX and KML, writes each file where the editor menu puts it and reads it
 * back through its content Uri, checking the XML with XPath. The same files are then detected and
 * re-imported by the built-in import profiles, and their waypoints and legs must come back equal
 * to the ride's. The ride is saved and reloaded first, so the exported parts are the stored ones.
 */
package exporter

import app.importer.ProfileImporter
import app.util.SimulationExportFiles
import behavior.AccuracyBehavior
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.ProfileStore
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RuntimeEnvironment
import org.w3c.dom.Document

class SimulationExporterTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()
    private val service = get<SimulationRepository>(SimulationRepository::class.java)
    private val xpath = XPathFactory.newInstance().newXPath()

    private fun saveRide(): Simulation {
        // The '&' in the name tests both the file name in the Uri and XML escaping; the address
        // with '<' and '&' does the same for an extension value.
        val simulation = Simulation(0, "Ride & co", org.threeten.bp.LocalDateTime.of(2026, 1, 2, 3, 4))
        simulation.config = SimulationConfig(0, 0, loop = true)
        simulation.parts.add(Part.createWaypoint(0, 0, 48.0, 2.0).apply { pause = 12; address = "1 rue <A> & B" })
        // Only the middle point carries altitude 5.0, speed 40 and accuracy 3; the other points
        // show altitude 0.0 in the KML.
        simulation.parts.add(Part.createLegWithPoints(0, 1, ItineraryMode.DRIVING, mutableListOf(
            Point(0, 0, 0, 48.0, 2.0), Point(0, 0, 1, 48.1, 2.1, 5.0, 40f, 3f), Point(0, 0, 2, 49.0, 3.0))).apply {
            speedBehavior = SpeedBehavior.FixedSpeed(30f)
            accuracyBehavior = AccuracyBehavior.AccuracyRange(2f, 6f)
            altitudeBehavior = AltitudeBehavior.AltitudeBehaviorRecorded
            distance = 1500
        })
        simulation.parts.add(Part.createWaypoint(0, 2, 49.0, 3.0))
        // The ride is reloaded so that later comparisons use the parts as the repository hands
        // them back.
        val saved = service.saveSimulation(simulation).blockingGet()
        return service.loadSimulation(saved.id).blockingGet()
    }

    /** Writes the export file as the editor menu does and reads it back through its shared Uri. */
    private fun export(simulation: Simulation, format: ConverterFormat): android.net.Uri {
        // The file name is the simulation name plus the format's extension, e.g. "Ride & co.gpx".
        val file = SimulationExportFiles.getExportFile(context, simulation.name + "." + format.extension)
        file.writeText(SimulationExporter.create(format).export(simulation))
        return SimulationExportFiles.getExportUri(context, file)
    }

    private fun read(uri: android.net.Uri): Document = context.contentResolver.openInputStream(uri)!!.use {
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it)
    }

    /**
     * XPath string evaluation yields an empty string when the node is absent, not an error.
     */
    private fun Document.text(expression: String) = xpath.evaluate(expression, this)

    /**
     * Elements are matched by their prefixed name, so no namespace context has to be bound; an
     * export using another prefix would fail every lookup built with this.
     */
    private fun ext(name: String) = "*[name()='elverix:$name']"

    @Test
    fun gpxAndKmlAreWrittenSharedAndReadBack() {
        val simulation = saveRide()

        val gpxUri = export(simulation, ConverterFormat.GPX)
        // In the Uri path the space becomes %20 and the '&' becomes %26.
        assertEquals("content://fr.weldavo.elverix.simulationprovider/export/Ride%20%26%20co.gpx", gpxUri.toString())
        val gpx = read(gpxUri)
        assertEquals("Ride & co", gpx.text("/gpx/metadata/name"))
        // Only the two waypoints are written as wpt elements; the leg goes into the track.
        assertEquals("48.0 2.0 | 49.0 3.0", (1..2).joinToString(" | ") { gpx.text("/gpx/wpt[$it]/@lat") + " " + gpx.text("/gpx/wpt[$it]/@lon") })
        assertEquals("12", gpx.text("/gpx/wpt[1]/extensions/${ext("pause")}"))
        assertEquals("1 rue <A> & B", gpx.text("/gpx/wpt[1]/extensions/${ext("address")}"))
        // trkpt[2] is the leg's middle point, and its float speed of 40 is printed as "40.0".
        assertEquals("48.1 2.1 5.0 40.0", gpx.text("concat(//trkpt[2]/@lat, ' ', //trkpt[2]/@lon, ' ', //trkpt[2]/ele, ' ', //trkpt[2]/extensions/${ext("speed")})"))
        // The leg's behaviours are stored on the track segment in their string form, e.g.
        // AccuracyRange(2f, 6f) becomes "random:2.0:6.0".
        assertEquals("fixed:30.0 random:2.0:6.0 recorded",
            listOf("speed", "accuracy", "altitude").joinToString(" ") { gpx.text("//trkseg/extensions/${ext(it)}") })

        val kml = read(export(simulation, ConverterFormat.KML))
        // KML coordinates are longitude,latitude,altitude, hence "2.0,48.0,0.0" for the start at
        // 48.0, 2.0.
        assertEquals("2.0,48.0,0.0", kml.text("//Placemark[name='Waypoint 0']/Point/coordinates"))
        assertEquals("12", kml.text("//Placemark[name='Waypoint 0']/${ext("pause")}"))
        assertEquals("1 rue <A> & B", kml.text("//Placemark[name='Waypoint 0']/${ext("address")}"))
        // Placemark names count waypoints alone, so the third part of the ride is "Waypoint 1".
        assertEquals("3.0,49.0,0.0", kml.text("//Placemark[name='Waypoint 1']/Point/coordinates"))
        // The LineString holds the leg's points separated by spaces, with the middle point's
        // altitude 5.0.
        assertEquals("2.0,48.0,0.0 2.1,48.1,5.0 3.0,49.0,0.0", kml.text("//Placemark[name='leg 0']/LineString/coordinates"))
        // Besides the LineString, each point is also written as its own extension element, here
        // the second one.
        assertEquals("2.1,48.1,5.0", kml.text("//LineString/${ext("points")}/${ext("point")}[2]"))
        assertEquals("fixed:30.0 random:2.0:6.0 recorded",
            listOf("speed", "accuracy", "altitude").joinToString(" ") { kml.text("//Placemark[name='leg 0']/${ext(it)}") })

        // the built-in import profiles read both exports back to the same waypoints and legs
        val profiles = ProfileStore.loadBuiltIn(context).map { it.profile }
        fun Simulation.waypointValues() = parts.filter { it.isWaypoint }.map { listOf(it.latitude, it.longitude, it.altitude, it.pause, it.address) }
        fun Simulation.legValues() = parts.filter { it.isLeg }.map { leg ->
            listOf(leg.speedBehavior, leg.accuracyBehavior, leg.altitudeBehavior, leg.points.map { listOf(it.latitude, it.longitude, it.altitude, it.speed, it.accuracy) })
        }
        // The KML is exported again for its own Uri, and each file must be detected as the profile
        // named next to it.
        for ((uri, profile) in listOf(gpxUri to "Elverix GPX", export(simulation, ConverterFormat.KML) to "Elverix KML")) {
            val importer = ProfileImporter(uri, "Untitled")
            val detected = importer.detectProfile(context, profiles)!!
            assertEquals(profile, detected.name)
            // postProcess runs on the loaded simulation before any comparison; the loop flag set
            // in the config must survive the round trip.
            val imported = importer.loadSimulation(context, detected).also { importer.postProcess(it) }
            assertEquals(simulation.name, imported.name)
            assertEquals(true, imported.config?.loop)
            // Plain value lists are compared, not Part objects, so the ids and sort values given
            // on import do not matter.
            assertEquals(simulation.waypointValues(), imported.waypointValues())
            assertEquals(simulation.legValues(), imported.legValues())
        }
    }

    @Test
    fun kmlOfALegWithoutPoints() {
        // A LINEAR leg made with createLeg has no points.
        val simulation = Simulation(0, "Bare", org.threeten.bp.LocalDateTime.of(2026, 1, 2, 3, 4))
        simulation.parts.add(Part.createWaypoint(0, 0, 48.0, 2.0))
        simulation.parts.add(Part.createLeg(0, 1, ItineraryMode.LINEAR))
        simulation.parts.add(Part.createWaypoint(0, 2, 49.0, 3.0))
        val kml = read(export(simulation, ConverterFormat.KML))
        // The XPath gives "" both for an empty element and for a missing one, so this holds in
        // either case.
        assertEquals("", kml.text("//Placemark[name='leg 0']/LineString/coordinates"))
    }
}
