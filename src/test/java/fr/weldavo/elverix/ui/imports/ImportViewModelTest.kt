/*
 * Checks file import end to end. A GPX file goes through ImportViewModel, and a KML file goes
 * straight through ProfileImporter and ProfileStore. The view model publishes its steps on
 * LiveData fields that fill in asynchronously, so each result is read back through await. The test
 * calls the steps in a fixed order: prepareImporter with the file, loadProfiles,
 * autodetectProfile, importSimulation with the detected profile, then exportSimulation.
 */
package fr.weldavo.elverix.ui.imports

import android.net.Uri
import android.os.Looper
import app.importer.ProfileImporter
import behavior.AltitudeBehavior
import behavior.SpeedBehavior
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.ProfileStore
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.ImportState
import java.io.File

class ImportViewModelTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Three track points one minute apart, each 0.01° north and 0.01° east of the one before. The
     * End waypoint has no elevation, so only the first waypoint's altitude is checked.
     */
    private val gpx = """<?xml version="1.0" encoding="UTF-8"?>
        <gpx xmlns="http://www.topografix.com/GPX/1/1" version="1.1" creator="test">
          <metadata><name>Morning ride</name></metadata>
          <wpt lat="48.0" lon="2.0"><ele>35</ele><name>Start</name></wpt>
          <wpt lat="48.02" lon="2.02"><name>End</name></wpt>
          <trk><trkseg>
            <trkpt lat="48.0" lon="2.0"><ele>35</ele><time>2024-05-01T08:00:00Z</time></trkpt>
            <trkpt lat="48.01" lon="2.01"><ele>36</ele><time>2024-05-01T08:01:00Z</time></trkpt>
            <trkpt lat="48.02" lon="2.02"><ele>37</ele><time>2024-05-01T08:02:00Z</time></trkpt>
          </trkseg></trk>
        </gpx>"""

    private val kml = """<?xml version="1.0" encoding="UTF-8"?>
        <kml xmlns="http://www.opengis.net/kml/2.2"><Document><name>Walk</name>
          <Placemark><name>Home</name><Point><coordinates>2.0,48.0,10</coordinates></Point></Placemark>
          <Placemark><LineString><coordinates>
            2.0,48.0,10 2.001,48.001,11 2.002,48.002,12
          </coordinates></LineString></Placemark>
        </Document></kml>"""

    /**
     * Writes content to a file of that name in the cache directory and returns its file Uri; a
     * second call with the same name overwrites it.
     */
    private fun file(name: String, content: String) =
        Uri.fromFile(File(context.cacheDir, name).apply { writeText(content) })

    /**
     * Polls up to 500 times, roughly 5 s plus the work done. Each round runs queued main-looper
     * tasks so posted values land, returns the first non-null read, and otherwise sleeps 10 ms.
     * Running out of rounds fails the test with an AssertionError.
     */
    private fun <T> await(read: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("Timed out")
    }

    @Test
    fun gpxIsDetectedParsedAndSaved() {
        val viewModel = ImportViewModel(get<SimulationRepository>(SimulationRepository::class.java))
        // A no-op observer is registered on allProfiles; its value is then polled rather than
        // observed.
        viewModel.allProfiles.observeForever { }
        viewModel.prepareImporter(context, file("ride.gpx", gpx), null)
        viewModel.loadProfiles(context)
        // The names are sorted because the order of the four loaded profiles is not asserted.
        assertEquals(listOf("Elverix GPX", "Elverix KML", "GPX", "KML"), await { viewModel.allProfiles.value?.takeIf { it.size == 4 } }.map { it.profile.name }.sorted())

        viewModel.autodetectProfile(context)
        val source = await { (viewModel.selectionEvents.value as? ImportState.Success)?.value as? ProfileSource }
        assertEquals("GPX", source.profile.name)

        viewModel.importSimulation(context, source.profile)
        val simulation = await { (viewModel.importResults.value as? ImportState.Success)?.value as? Simulation }
        assertEquals("Morning ride", simulation.name)
        assertEquals(listOf(Part.TYPE_WAYPOINT, Part.TYPE_LEG, Part.TYPE_WAYPOINT), simulation.parts.map { it.type })
        assertEquals(listOf(0, 1, 2), simulation.parts.map { it.sort })
        assertEquals(listOf("Start", "End"), simulation.waypoints.map { it.address }.toList())
        assertEquals(35.0, simulation.parts[0].altitude, 0.0)
        val leg = simulation.parts[1]
        assertEquals(ItineraryMode.FREE, leg.itineraryMode)
        assertEquals(listOf(48.0, 48.01, 48.02), leg.points.map { it.latitude })
        assertEquals(listOf(35.0, 36.0, 37.0), leg.points.map { it.altitude })
        // about 1.35 km a minute between the first two points
        assertEquals(81f, leg.points[0].speed, 2f)
        assertEquals(SpeedBehavior.SpeedBehaviorRecorded, leg.speedBehavior)
        assertEquals(AltitudeBehavior.AltitudeBehaviorRecorded, leg.altitudeBehavior)
        assertEquals(leg.distance, simulation.totalDistance)
        // Two steps of about 1338 m give about 2676 m, inside 2600..2800.
        assertTrue(leg.distance in 2600..2800)

        // The imported simulation is stored through the repository, and a positive id shows the
        // save went through.
        assertTrue(viewModel.exportSimulation(simulation).blockingGet().id > 0)
    }

    @Test
    fun kmlPlacemarkAndLineStringAreRead() {
        // The view model is skipped here: the built-in profiles are read directly and the importer
        // is driven by hand.
        val profiles = ProfileStore.loadBuiltIn(context).map { it.profile }
        val importer = ProfileImporter(file("walk.kml", kml), "Untitled")
        val profile = importer.detectProfile(context, profiles)!!
        assertEquals("KML", profile.name)

        // postProcess is called on the loaded simulation before anything is checked; also discards
        // its result and keeps the simulation.
        val simulation = importer.loadSimulation(context, profile).also { importer.postProcess(it) }
        assertEquals("Walk", simulation.name)
        assertEquals(listOf(Part.TYPE_WAYPOINT, Part.TYPE_LEG, Part.TYPE_WAYPOINT), simulation.parts.map { it.type })
        assertEquals("Home", simulation.parts[0].address)
        // KML coordinates run longitude, latitude, altitude, so 2.0,48.0,10 gives latitude 48.0,
        // longitude 2.0 and altitude 10.
        assertEquals(48.0, simulation.parts[0].latitude, 0.0)
        assertEquals(2.0, simulation.parts[0].longitude, 0.0)
        assertEquals(10.0, simulation.parts[0].altitude, 0.0)
        assertEquals(listOf(2.0, 2.001, 2.002), simulation.parts[1].points.map { it.longitude })
        assertEquals(listOf(10.0, 11.0, 12.0), simulation.parts[1].points.map { it.altitude })
        // The end waypoint sits at the line's last point, 48.002, because the KML has only one
        // Point placemark.
        assertEquals(48.002, simulation.parts[2].latitude, 0.0)

        // a saved custom copy reads back the same
        ProfileStore.save(context, profile)
        // Exactly one custom profile reads back, so the custom store holds nothing else in this
        // test.
        assertEquals(listOf(profile), ProfileStore.loadCustom(context).map { it.profile })
    }
}
