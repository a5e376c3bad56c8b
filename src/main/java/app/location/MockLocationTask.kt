/*
 * Drives a mocked location feed: each timer tick asks a subclass for the next Location, adds the
 * distance moved to the shared SimulationContext, stores the new coordinate there and reports a
 * MockedLocation to the listener. The companion factory picks a fixed-point or route-following
 * subclass from the shape of the simulation. initialize must run before the task is scheduled,
 * because run reads simulationContext on every tick. When the subclass reports the last point, the
 * context is reset if looping is configured; otherwise the listener is told the simulation ended.
 */
package app.location

import android.location.Location
import android.os.SystemClock
import app.model.MockedLocation
import app.model.SimulationContext
import app.util.Distances
import com.digidemic.unitof.UnitOf
import fr.weldavo.elverix.core.simulation.exception.SimulationNotPlayableException
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Simulation
import java.util.TimerTask

abstract class MockLocationTask(
    private val provider: String,
    private val onLocationMockListener: MockListener
) : TimerTask() {

    /**
     * Starts at construction, so the first tick's elapsed time also covers any delay before
     * scheduling. After that it is refreshed at the end of each run.
     */
    private var lastUpdateTime = System.currentTimeMillis()
    /**
     * Set only by initialize; reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var simulationContext: SimulationContext

    companion object {
        /**
         * Thrown when the simulation does not have exactly one part and has no points at all, for
         * example zero parts and an empty itinerary.
         */
        @Throws(SimulationNotPlayableException::class)
        fun create(
            provider: String,
            simulation: Simulation,
            onLocationMockListener: MockListener
        ): MockLocationTask {
            // If 1, use SinglePointLocationMock
            return if (simulation.parts.size == 1) SinglePointLocationMock(
                provider,
                onLocationMockListener
            )
            // Else use RouteLocationMock
            else if (simulation.allPoints.count() > 0)
                RouteLocationMock(provider, onLocationMockListener)
            else
                throw SimulationNotPlayableException()
        }
    }

    protected abstract fun createLocation(
        simulationContext: SimulationContext,
        elapsedSeconds: Double
    ): Location

    protected abstract fun isAtLastPoint(nextLocation: Location): Boolean
    abstract fun getStartCoordinate(simulation: Simulation): Coordinate

    /**
     * Stamps both the wall-clock time and the elapsed-realtime nanos at the moment of building,
     * alongside accuracy, which are the fields Android requires on a complete test-provider
     * location.
     */
    protected fun buildLocation(
        latitude: Double,
        longitude: Double,
        altitude: Double,
        speed: Float,
        accuracy: Float
    ): Location {
        return Location(provider).apply {
            time = System.currentTimeMillis()
            this.latitude = latitude
            this.longitude = longitude
            this.altitude = altitude
            this.speed = speed
            this.accuracy = accuracy
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
    }

    /**
     * A positive pause on the current waypoint, in seconds, becomes an absolute deadline: a pause
     * of 5 gives pauseUntil = now + 5000 ms. Subclasses override this and call super first.
     */
    open fun initialize(simulationContext: SimulationContext) {
        this.simulationContext = simulationContext

        val currentWaypoint = simulationContext.currentWaypoint
        if (currentWaypoint?.pause != null && currentWaypoint.pause > 0)
            simulationContext.pauseUntil =
                System.currentTimeMillis() + currentWaypoint.pause.toLong() * 1000
    }

    override fun run() {
        // Measured from the end of the previous run, in seconds: 1500 ms since then gives 1.5.
        val elapsedSeconds = (System.currentTimeMillis() - lastUpdateTime) / 1000.0

        // Zero means no pause; an expired deadline is cleared before createLocation, so the
        // subclass sees movement resume on this tick.
        if (simulationContext.pauseUntil != 0L && System.currentTimeMillis() >= simulationContext.pauseUntil) {
            simulationContext.pauseUntil = 0L
        }

        val nextLocation = createLocation(simulationContext, elapsedSeconds)
        // Must be measured before currentCoordinate is overwritten below, since it compares the
        // old coordinate with the new one.
        val distanceIncrement = Distances.distanceMeters(
            simulationContext.currentCoordinate.latitude,
            simulationContext.currentCoordinate.longitude,
            nextLocation.latitude,
            nextLocation.longitude
        )

        simulationContext.elapsedDistance += distanceIncrement

        // Location speed is in m/s but the context keeps km/h, so 10 m/s is stored as 36;
        // SpeedResolver reads this value back for recorded speeds.
        simulationContext.currentCoordinate = Coordinate(
            nextLocation.latitude,
            nextLocation.longitude,
            nextLocation.altitude,
            UnitOf.Speed().fromMetersPerSecond(nextLocation.speed.toDouble()).toKilometersPerHour().toFloat()
        )

        val mockedLocation = MockedLocation(
            location = nextLocation,
            elapsedDistance = simulationContext.elapsedDistance,
            secondsAfterLast = elapsedSeconds,
            totalDistance = simulationContext.simulation.totalDistance,
            startTime = simulationContext.startTime,
            speedRatio = simulationContext.speedRatio
        )

        onLocationMockListener.onLocationUpdate(mockedLocation, simulationContext)

        // Checked after the listener call, so the final position is still reported before the
        // reset or the end notice.
        if (isAtLastPoint(nextLocation)) {
            if (simulationContext.simulation.config?.loop == true) {
                simulationContext.resetPosition()
            } else {
                onLocationMockListener.onSimulationEnded(simulationContext)
            }
        }

        // Taken after the listener and end handling, so the next tick's elapsed time starts from
        // here.
        lastUpdateTime = System.currentTimeMillis()
        simulationContext.tickCount += 1
    }


    /**
     * Both callbacks are invoked from run, so they execute on the Timer's thread.
     */
    interface MockListener {
        fun onSimulationEnded(simulationContext: SimulationContext)
        fun onLocationUpdate(mockedLocation: MockedLocation, simulationContext: SimulationContext)
    }
}
