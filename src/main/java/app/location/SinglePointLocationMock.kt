/*
 * Holds the mocked position at one place: every tick re-emits the current coordinate at speed
 * zero, with only the accuracy resolved afresh. Because it never reports a last point, the
 * simulation neither ends nor loops on its own and keeps ticking until the timer is cancelled.
 */
package app.location

import accuracy.AccuracyResolver
import android.location.Location
import app.model.SimulationContext
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Simulation

class SinglePointLocationMock(
    provider: String,
    onLocationMockListener: MockLocationTask.MockListener
) : MockLocationTask(provider, onLocationMockListener) {

    private val accuracyCalculator = AccuracyResolver()

    override fun createLocation(
        simulationContext: SimulationContext,
        elapsedSeconds: Double
    ): Location {
        val currentPoint = simulationContext.currentCoordinate
        val accuracy = accuracyCalculator.resolveAccuracy(simulationContext)

        return buildLocation(
            currentPoint.latitude,
            currentPoint.longitude,
            currentPoint.altitude,
            0F,
            accuracy
        )
    }

    override fun isAtLastPoint(nextLocation: Location): Boolean {
        return false
    }

    override fun getStartCoordinate(simulation: Simulation): Coordinate {
        val first = simulation.parts.first()

        // The start speed is 0 because this mock never moves.
        return Coordinate(first.latitude, first.longitude, first.altitude, 0F)
    }
}
