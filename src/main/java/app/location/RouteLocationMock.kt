/*
 * Moves the mocked position along a route. Each tick turns the resolved speed, scaled by
 * speedRatio, into a distance for the elapsed seconds, asks CoordinatesProvider for the coordinate
 * at that distance, then adds altitude, accuracy and a bearing from the previous coordinate. While
 * paused it repeats the previous coordinate at speed zero. initialize builds the provider and
 * caches the last point that ends the run.
 */
package app.location

import accuracy.AccuracyResolver
import android.location.Location
import app.model.SimulationContext
import app.speed.SpeedResolver
import app.util.Distances
import coordinates.CoordinatesProvider
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import simulation.altitude.AltitudeResolver

class RouteLocationMock(
    provider: String,
    onLocationMockListener: MockLocationTask.MockListener
) : MockLocationTask(provider, onLocationMockListener) {

    /**
     * Created in initialize from the context; createLocation must not run before that.
     */
    private lateinit var coordinatesProvider: CoordinatesProvider

    private val accuracyCalculator = AccuracyResolver()
    private val altitudeCalculator = AltitudeResolver()
    private val speedResolver = SpeedResolver()
    private lateinit var lastPoint: Point

    override fun createLocation(
        simulationContext: SimulationContext,
        elapsedSeconds: Double
    ): Location {
        val previousLocation = simulationContext.currentCoordinate
        val accuracy = accuracyCalculator.resolveAccuracy(simulationContext)

        // During a pause the position, altitude and bearing source stay fixed and speed is
        // reported as 0.
        val location = if (simulationContext.isPausedNow) {
            buildLocation(
                previousLocation.latitude,
                previousLocation.longitude,
                previousLocation.altitude,
                0f,
                accuracy
            )
        } else {
            val speedMps = speedResolver.resolveSpeed(simulationContext).toMetersPerSecond()
                .toFloat() * simulationContext.speedRatio

            // At 36 km/h (10 m/s) with speedRatio 2 and 1.5 s elapsed, this is 20 × 1.5 = 30 m for
            // this tick.
            val distance = speedMps * elapsedSeconds
            val coordinate = coordinatesProvider.coordinateAt(distance)

            val altitude = altitudeCalculator.resolveAltitude(simulationContext, coordinate)

            buildLocation(
                coordinate.latitude,
                coordinate.longitude,
                altitude,
                speedMps,
                accuracy
            )
        }

        // Bearing runs from the coordinate before this tick to the new one; the speed passed is
        // not used for the bearing.
        location.bearing = Distances.bearingBetweenCoordinates(
            previousLocation,
            Coordinate(
                latitude = location.latitude,
                longitude = location.longitude,
                altitude = location.altitude,
                speed = 0f
            )
        )

        return location
    }

    override fun initialize(simulationContext: SimulationContext) {
        super.initialize(simulationContext)

        coordinatesProvider = CoordinatesProvider.create(simulationContext)
        // An itinerary without a last point cannot finish, so initialization fails at once.
        lastPoint = simulationContext.simulation.lastPoint
            ?: throw IllegalStateException("Itinerary should have at least one point")
    }

    override fun isAtLastPoint(nextLocation: Location): Boolean {
        // Exact double equality: the end is detected only when the provider returns precisely the
        // last point's latitude and longitude.
        return nextLocation.latitude == lastPoint.latitude && nextLocation.longitude == lastPoint.longitude
    }

    override fun getStartCoordinate(simulation: Simulation): Coordinate {
        // The factory chooses this class only when allPoints is non-empty, so first() has an
        // element.
        return simulation.allPoints.first().toCoordinate()
    }
}
