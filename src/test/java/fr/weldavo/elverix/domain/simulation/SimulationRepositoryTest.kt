/*
 * Tests SimulationRepository against the injected database: saving and reloading a whole
 * simulation, adding parts, splitting legs and editing a route waypoint by waypoint. Results are
 * checked by reading rows straight from the DAOs. A route alternates waypoints (type 0) and legs
 * (type 1), with sort numbers counting from 0 in route order, and `sorts` returns these as pairs.
 * blockingGet works in place because AppTest runs io work on the calling thread.
 */
package fr.weldavo.elverix.domain.simulation

import behavior.AccuracyBehavior
import behavior.SpeedBehavior
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.domain.BaseIdEntity
import fr.weldavo.elverix.domain.ItineraryMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.koin.java.KoinJavaComponent.get

class SimulationRepositoryTest : AppTest() {

    private val database = get<ElverixDatabase>(ElverixDatabase::class.java)
    private val service = get<SimulationRepository>(SimulationRepository::class.java)

    /**
     * Pairs of (type, sort) in the order the DAO returns them, e.g. [0 to 0, 1 to 1, 0 to 2] for
     * waypoint, leg, waypoint.
     */
    private fun sorts(simulationId: Long) = database.partDao().findBySimulationId(simulationId).map { it.type to it.sort }

    private fun saveTour(): Simulation {
        val simulation = Simulation(0, "Tour", org.threeten.bp.LocalDateTime.of(2026, 1, 2, 3, 4))
        simulation.config = SimulationConfig(0, 0, speedBehavior = SpeedBehavior.FixedSpeed(30f), loop = true)
        simulation.parts.add(Part.createWaypoint(0, 0, 48.0, 2.0).apply { pause = 12; address = "Start" })
        simulation.parts.add(Part.createLegWithPoints(0, 1, ItineraryMode.DRIVING, mutableListOf(
            Point(0, 0, 0, 48.0, 2.0), Point(0, 0, 1, 48.1, 2.1, 5.0, 40f, 3f), Point(0, 0, 2, 48.2, 2.2), Point(0, 0, 3, 49.0, 3.0))).apply {
            accuracyBehavior = AccuracyBehavior.FixedAccuracy(7f)
            distance = 1500
        })
        simulation.parts.add(Part.createWaypoint(0, 2, 49.0, 3.0))
        // The returned simulation carries the stored ids, which the split test uses to find the
        // leg.
        return service.saveSimulation(simulation).blockingGet()
    }

    @Test
    fun savedSimulationLoadsBackWithConfigPartsAndPoints() {
        val simulation = saveTour()

        val loaded = service.loadSimulation(simulation.id).blockingGet()
        assertEquals("Tour", loaded.name)
        assertEquals(simulation.creationDate, loaded.creationDate)
        assertEquals(SpeedBehavior.FixedSpeed(30f), loaded.config!!.speedBehavior)
        assertEquals(true, loaded.config!!.loop)
        // The parts come back in order: waypoint, leg, waypoint.
        assertEquals(listOf(0, 1, 0), loaded.parts.map { it.type })
        assertEquals("Start", loaded.parts[0].address)
        assertEquals(12, loaded.parts[0].pause)
        val leg = loaded.parts[1]
        assertEquals(ItineraryMode.DRIVING, leg.itineraryMode)
        assertEquals(AccuracyBehavior.FixedAccuracy(7f), leg.accuracyBehavior)
        assertEquals(listOf(48.0, 48.1, 48.2, 49.0), leg.points.map { it.latitude })
        assertEquals(40f, leg.points[1].speed)
        // The tour never sets totalDistance; the 1500 in the listing matches its single leg's
        // distance.
        assertEquals(1500L, service.loadSimulations(null, fr.weldavo.elverix.domain.settings.ItinerariesOrder.ALPHANUMERIC)
            .blockingFirst().totalDistance)
    }

    @Test
    fun splitPutsTheNewWaypointAtTheCut() {
        val leg = saveTour().parts[1]
        // Of the points at 48.0, 48.1, 48.2 and 49.0, the cut falls halfway between 48.1 and 48.2,
        // at 48.15, and both legs take that point as an end.
        val split = service.splitLeg(leg.id).blockingGet()
        assertEquals(48.15, database.partDao().findById(split.newWaypoint.id)!!.latitude, 1e-9)
        assertEquals("48.000 48.100 48.150", database.pointDao().findByLegId(leg.id).joinToString(" ") { "%.3f".format(it.latitude) })
        assertEquals("48.150 48.200 49.000", database.pointDao().findByLegId(split.nextLeg.id).joinToString(" ") { "%.3f".format(it.latitude) })
    }

    @Test
    fun addedPartIsStored() {
        val simulation = service.createSimulation("Parts").blockingGet()
        val part = service.addPart(Part.createWaypoint(simulation.id, 0, 48.0, 2.0)).blockingGet()
        assertEquals(48.0, database.partDao().findById(part.id)!!.latitude, 0.0)
    }

    @Test
    fun simulationsInsertedAsBaseEntitiesAreStored() {
        val simulation = service.createSimulation("Parts").blockingGet()
        // The array is typed as BaseIdEntity, yet the rows are stored as simulations, and the
        // single id returned finds the copy.
        val ids = database.simulationDao().insertArray(arrayOf<BaseIdEntity>(Simulation(0, "Copy", simulation.creationDate)))
        assertEquals("Copy", database.simulationDao().findById(ids.single())!!.name)
    }

    @Test
    fun editingTheRouteIsStored() {
        // A blank name is replaced by "Untitled".
        val simulation = service.createSimulation(" ").blockingGet()
        assertEquals("Untitled", simulation.name)

        // two waypoints: the second one is joined to the first by a two-point leg
        val first = service.addWaypoint(simulation.id, LatLng(48.0, 2.0)).blockingGet()
        // The first waypoint of a route has no leg before it.
        assertNull(first.previousLeg)
        val second = service.addWaypoint(simulation.id, LatLng(48.0, 3.0)).blockingGet()
        // The second waypoint brings a leg at sort 1 and takes sort 2 itself.
        assertEquals(listOf(0 to 0, 1 to 1, 0 to 2), sorts(simulation.id))
        val leg = second.previousLeg!!
        // The new leg is drawn straight between the two waypoints.
        assertEquals(listOf(48.0 to 2.0, 48.0 to 3.0), database.pointDao().findByLegId(leg.id).map { it.latitude to it.longitude })

        // moving the second waypoint re-draws the linear leg to it
        service.moveWaypoint(second.waypoint.id, LatLng(49.0, 3.0)).blockingGet()
        assertEquals(49.0, database.partDao().findById(second.waypoint.id)!!.latitude, 0.0)
        assertEquals(listOf(48.0 to 2.0, 49.0 to 3.0), database.pointDao().findByLegId(leg.id).map { it.latitude to it.longitude })

        // splitting puts a waypoint at the middle of the cut and a new leg after it
        val split = service.splitLeg(leg.id).blockingGet()
        // Splitting adds a waypoint and a leg after the cut, so the sorts run from 0 to 4.
        assertEquals(listOf(0 to 0, 1 to 1, 0 to 2, 1 to 3, 0 to 4), sorts(simulation.id))
        val newWaypoint = database.partDao().findById(split.newWaypoint.id)!!
        // The midpoint of 48.0, 2.0 and 49.0, 3.0 is 48.5, 2.5.
        assertEquals(48.5 to 2.5, newWaypoint.latitude to newWaypoint.longitude)
        assertEquals(listOf(48.0 to 2.0, 48.5 to 2.5), database.pointDao().findByLegId(leg.id).map { it.latitude to it.longitude })
        assertEquals(listOf(48.5 to 2.5, 49.0 to 3.0), database.pointDao().findByLegId(split.nextLeg.id).map { it.latitude to it.longitude })

        // removing the middle waypoint merges its two legs into one
        val removed = service.removeWaypoint(split.newWaypoint.id).blockingGet()
        assertEquals(listOf(0 to 0, 1 to 1, 0 to 2), sorts(simulation.id))
        val merged = removed.mergedLeg!!
        assertEquals(listOf(48.0 to 2.0, 49.0 to 3.0), database.pointDao().findByLegId(merged.id).map { it.latitude to it.longitude })
        assertEquals(second.waypoint.id, removed.replacementWaypoint!!.id)
        // the merged leg is handed back at its new place, so saving it keeps the order
        service.updatePart(merged).blockingGet()
        assertEquals(listOf(0 to 0, 1 to 1, 0 to 2), sorts(simulation.id))
    }
}
