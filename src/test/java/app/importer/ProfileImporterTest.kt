/*
 * Checks ProfileImporter against an XML profile built inline: it parses sample trip files, runs
 * postProcess, and checks names, part order, pauses, point values, itinerary modes and distances.
 * It also checks that a Profile still reads files after Java serialization. Finally it checks that
 * ProfileStore and ClassListAdapter read back the lists they wrote.
 */
package app.importer

import android.net.Uri
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import converters.ClassListAdapter
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.converter.importer.ProfileStore
import fr.weldavo.elverix.domain.converter.importer.profile.Profile
import fr.weldavo.elverix.domain.simulation.Part
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class ProfileImporterTest : AppTest() {

    // stops carry "lat;lng" and a pause in minutes; paths carry "lat;lng@m/s" points split on "|"
    private val profile = ProfileStore.parse("""{"name": "Trip", "type": "gpx", "priority": 0, "contentMatchers": ["name(/trip)"],
        "simulation": {"name": "/trip/@title"},
        "waypoints": {"_node": "/trip/stop",
          "latitude": {"xpath": "@at", "matcher.group.1": "(.+);(.+)"}, "longitude": {"xpath": "@at", "matcher.group.2": "(.+);(.+)"},
          "pause": {"xpath": "@minutes", "transform.multiply": 60}},
        "legs": {"_node": "/trip/path", "points": {"_node": {"xpath.content": "text()", "splitter.char": "|"},
          "latitude": {"matcher": "^[^;]+"}, "longitude": {"matcher.group.1": ";([^@]+)"},
          "speed": {"matcher.group.1": "@(.+)", "transform.multiply": 3.6}}}}""")

    /**
     * Each import parses with the shared profile, then runs postProcess on the same simulation
     * before returning it.
     */
    private fun import(xml: String) = ProfileImporter(Uri.parse("file:///trip.xml"), "Untitled").run {
        parseSimulation(xml.byteInputStream(), profile).also { postProcess(it) }
    }

    private val alternating = listOf(Part.TYPE_WAYPOINT, Part.TYPE_LEG, Part.TYPE_WAYPOINT, Part.TYPE_LEG, Part.TYPE_WAYPOINT)

    @Test
    fun locatorsLookupsAndAlternation() {
        // an empty path reads no point and is dropped; a straight leg joins the last two stops
        val trip = import("""<trip title="Tour"><stop at="48.0;2.0" minutes="2"/><stop at="48.2;2.2"/><stop at="48.3;2.3"/>
            <path>48.0;2.0@10|48.1;2.1@10|48.2;2.2</path><path/></trip>""")
        assertEquals("Tour", trip.name)
        assertEquals(alternating, trip.parts.map { it.type })
        // The first stop's 2 minutes become 120 through transform.multiply 60.
        assertEquals(120, trip.parts[0].pause)
        val path = trip.parts[1]
        assertEquals(listOf(48.0 to 2.0, 48.1 to 2.1, 48.2 to 2.2), path.points.map { it.latitude to it.longitude })
        // Speeds are 10 m/s times 3.6, giving 36 km/h, while the last point has no @ part and
        // reads 0.
        assertEquals(listOf(36f, 36f, 0f), path.points.map { it.speed })
        assertEquals(ItineraryMode.FREE, path.itineraryMode)
        val straight = trip.parts[3]
        assertEquals(ItineraryMode.LINEAR, straight.itineraryMode)
        assertEquals(listOf(48.2, 48.3), straight.points.map { it.latitude })
        // The straight leg spans 0.1 degree of latitude and of longitude, which is more than 10
        // km.
        assertTrue(straight.distance > 10000)
        assertEquals(path.distance + straight.distance, trip.totalDistance)

        // paths alone: a waypoint opens each leg and one closes the last
        val paths = import("<trip><path>48.0;2.0|48.1;2.1</path><path>48.5;2.5|48.6;2.6</path></trip>")
        // With no title attribute, the name comes from the file Uri: trip.xml.
        assertEquals("trip.xml", paths.name)
        assertEquals(alternating, paths.parts.map { it.type })
        // The waypoints sit at the first point of each path and at the last point of the last
        // path, so 48.1 is not a waypoint.
        assertEquals(listOf(48.0, 48.5, 48.6), paths.parts.filter { it.isWaypoint }.map { it.latitude })
        assertEquals(ItineraryMode.LINEAR, paths.parts[1].itineraryMode)
    }

    @Test
    fun profilesCarriedAndSavedReadBack() {
        // a profile carried serialized, as in an intent, still reads files
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(profile) } }.toByteArray()
        // The copy read back from bytes is used for parsing, not the original profile.
        val carried = ObjectInputStream(bytes.inputStream()).use { it.readObject() as Profile }
        val trip = ProfileImporter(Uri.parse("file:///trip.xml"), "Untitled").parseSimulation("<trip title=\"Tour\"/>".byteInputStream(), carried)
        assertEquals("Tour", trip.name)

        // empty and one-element lists read back as written
        assertEquals(emptyList<Profile.Legs>(), ProfileStore.parse(ProfileStore.serialize(profile.copy(legs = emptyList()))).legs)
        // ClassListAdapter is registered for List<String>, so the one-element list goes through it
        // both ways.
        val type = TypeToken.getParameterized(List::class.java, String::class.java).type
        val gson = GsonBuilder().registerTypeAdapter(type, ClassListAdapter(String::class.java)).create()
        assertEquals(listOf("a"), gson.fromJson<List<String>>(gson.toJson(listOf("a"), type), type))
    }
}
