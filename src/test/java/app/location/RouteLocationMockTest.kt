/*
 * Tests route walking over a five-part simulation: a start and an end waypoint around a paused
 * middle one, joined by two linear legs at 36 km/h along longitude 5. Each test builds a task and
 * a SimulationContext with play, then steps a CoordinatesProvider on that context. The context
 * holds the position, the current parts and the pause, so the provider and the task share
 * progress.
 */
package app.location

import org.robolectric.RuntimeEnvironment
import app.model.MockedLocation
import app.model.SimulationContext
import app.model.SimulationPersistence
import app.util.Distances
import behavior.SpeedBehavior
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import coordinates.CoordinatesProvider

/**
 * Route walking: CoordinatesProvider steps (10 m stands for one second at 36 km/h), joined to
 * MockLocationTask as the service drives it. The task's tick time is the real clock, so steps are
 * given to the provider directly.
 */
class RouteLocationMockTest : AppTest() {

    /**
     * Waypoints carry no coordinates here; they take odd ids and even sorts, and the legs fill the
     * ids and sorts in between.
     */
    private val start = Waypoint(1, 0)
    private val middle = Waypoint(3, 2, pause = 5)
    private val end = Waypoint(5, 4)
    // About 111 m between points, along a meridian.
    private val firstLeg = leg(2, 1, 45.000, 45.001, 45.002)
    private val secondLeg = leg(4, 3, 45.002, 45.003)

    private val locations = mutableListOf<MockedLocation>()
    /**
     * Counts onSimulationEnded calls; theLastPointEndsOrLoops resets it for each loop case.
     */
    private var ended = 0

    private val listener = object : MockLocationTask.MockListener {
        override fun onSimulationEnded(simulationContext: SimulationContext) { ended++ }
        override fun onLocationUpdate(mockedLocation: MockedLocation, simulationContext: SimulationContext) {
            locations.add(mockedLocation)
        }
    }

    private fun Waypoint(id: Long, sort: Int, pause: Int = 0) =
        Part(id, 1, Part.TYPE_WAYPOINT, sort, pause = pause)

    /**
     * Builds a linear leg of simulation 1 whose points are numbered from 0 and all lie at
     * longitude 5.0.
     */
    private fun leg(id: Long, sort: Int, vararg latitudes: Double) =
        Part.createLegWithPoints(1, sort, ItineraryMode.LINEAR, latitudes.mapIndexed { index, latitude ->
            Point(0, id, index, latitude, 5.0)
        }.toMutableList()).apply {
            this.id = id
            // 36 km/h is 10 m per one-second tick.
            speedBehavior = SpeedBehavior.FixedSpeed(36f)
        }

    private fun simulation(loop: Boolean = false) = Simulation().apply {
        id = 1
        config = SimulationConfig().apply { this.loop = loop }
        parts = mutableListOf(start, firstLeg, middle, secondLeg, end)
    }

    /**
     * The start coordinate comes from the task, and the first waypoint and first leg open the
     * context.
     */
    private fun newContext(simulation: Simulation, task: MockLocationTask) = SimulationContext(
        simulation,
        task.getStartCoordinate(simulation),
        simulation.parts.firstOrNull { it.isWaypoint },
        simulation.parts.firstOrNull { it.isLeg }
    )

    private fun play(simulation: Simulation): Pair<MockLocationTask, SimulationContext> {
        val task = MockLocationTask.create("gps", simulation, listener)
        val context = newContext(simulation, task)
        task.initialize(context)
        return task to context
    }

    private fun metersFromStart(coordinate: Coordinate) = Distances.distanceMeters(
        45.0, 5.0, coordinate.latitude, coordinate.longitude
    ).toDouble()

    /** Walks 10 m steps until the given latitude is returned exactly, at most 100 steps. */
    private fun CoordinatesProvider.walkTo(latitude: Double): Coordinate {
        // Returns as soon as a step lands exactly on the latitude, which only works if the
        // provider stops on waypoint and end coordinates instead of stepping past them.
        repeat(100) { coordinateAt(10.0).let { if (it.latitude == latitude) return it } }
        throw AssertionError("never reached $latitude")
    }

    @Test
    fun aLegIsWalkedAtItsSpeed() {
        val (task, context) = play(simulation())
        assertTrue(task is RouteLocationMock)
        val provider = CoordinatesProvider.create(context)

        // Two 10 m steps from 45.0 give 10 and then 20 m from the start, within 5 cm.
        assertEquals(10.0, metersFromStart(provider.coordinateAt(10.0)), 0.05)
        assertEquals(20.0, metersFromStart(provider.coordinateAt(10.0)), 0.05)
        assertSame(firstLeg, context.currentLeg)
    }

    @Test
    fun aWaypointWithAPauseHoldsThePositionThenTheEndIsExact() {
        val (task, context) = play(simulation())
        val provider = CoordinatesProvider.create(context)
        val waypoint = provider.walkTo(45.002)

        // The step that reaches the waypoint stops on it and starts its five second pause.
        assertEquals(5.0, waypoint.longitude, 0.0)
        assertSame(middle, context.currentWaypoint)
        assertSame(secondLeg, context.currentLeg)
        assertTrue(context.isPausedNow)
        // The task reports the context's current coordinate, so it is set to the waypoint before
        // run.
        context.currentCoordinate = waypoint
        task.run()
        assertEquals(45.002, locations.last().location.latitude, 0.0)
        assertEquals(0f, locations.last().location.speed, 0f)

        // Clearing pauseUntil ends the pause at once, so the next step moves on along the second
        // leg.
        context.pauseUntil = 0
        assertTrue(provider.coordinateAt(10.0).latitude > 45.002)
        val last = provider.walkTo(45.003)
        assertEquals(Coordinate(45.003, 5.0, 0.0, 0f), last)
        assertSame(end, context.currentWaypoint)
        // Past the end, the last point again.
        assertEquals(last, provider.coordinateAt(10.0))
    }

    @Test
    fun theLastPointEndsOrLoops() {
        for (loop in listOf(false, true)) {
            ended = 0
            val (task, context) = play(simulation(loop))
            val provider = CoordinatesProvider.create(context)
            provider.walkTo(45.003)
            // The cursor lives in the context, so the task's own provider goes on from the end.
            context.pauseUntil = 0
            task.run()
            if (loop) {
                assertEquals(0, ended)
                // With loop on, the task goes back to the first point, waypoint and leg without
                // reporting an end, and the next 10 m step starts the first leg again.
                assertEquals(Coordinate(45.0, 5.0, 0.0, 0f), context.currentCoordinate)
                assertSame(start, context.currentWaypoint)
                assertSame(firstLeg, context.currentLeg)
                assertEquals(10.0, metersFromStart(provider.coordinateAt(10.0)), 0.05)
            } else {
                // Without loop, the end is reported once and the last location stays at 45.003.
                assertEquals(1, ended)
                assertEquals(45.003, locations.last().location.latitude, 0.0)
            }
        }
    }

    @Test
    fun aRestoredContextContinuesWhereItWas() {
        val simulation = simulation()
        val (_, context) = play(simulation)
        val provider = CoordinatesProvider.create(context)
        provider.walkTo(45.002)
        context.pauseUntil = 0
        // Takes three steps past the waypoint, about 30 m into the second leg, storing each step
        // as the current coordinate.
        repeat(3) { context.currentCoordinate = provider.coordinateAt(10.0) }
        val walked = metersFromStart(context.currentCoordinate)

        val persistence = SimulationPersistence(RuntimeEnvironment.getApplication())
        with(context) {
            persistence.saveState(
                currentCoordinate.latitude, currentCoordinate.longitude, currentCoordinate.altitude,
                currentCoordinate.speed, elapsedDistance, currentWaypoint?.id, currentLeg?.id,
                providerExtra, tickCount
            )
        }

        // Built as SimulationService.restoreSimulation builds it.
        val restored = SimulationContext(
            simulation,
            Coordinate(persistence.latitude, persistence.longitude, persistence.altitude, persistence.speed),
            persistence.currentWaypointId?.let { id -> simulation.parts.firstOrNull { it.id == id } },
            persistence.currentLegId?.let { id -> simulation.parts.firstOrNull { it.id == id } },
            persistence.elapsedDistance,
            providerExtra = persistence.providerExtras.toMutableMap()
        )
        // One step from the restored context must land 10 m past the saved position, so the saved
        // state alone has to carry the cursor.
        val next = CoordinatesProvider.create(restored).coordinateAt(10.0)

        // The restored parts were looked up by saved id in the same simulation, so they are the
        // very objects given to assertSame.
        assertSame(middle, restored.currentWaypoint)
        assertSame(secondLeg, restored.currentLeg)
        assertEquals(walked + 10.0, metersFromStart(next), 0.05)
        assertFalse(restored.isPausedNow)
    }
}
