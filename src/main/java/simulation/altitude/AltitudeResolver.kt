package simulation.altitude

import behavior.AltitudeBehavior
import fr.weldavo.elverix.domain.Coordinate
import app.model.SimulationContext

internal class AltitudeResolver {
  fun resolveAltitude(
      simulationContext: SimulationContext,
      nextCoordinate: Coordinate,
  ): Double {
    val currentLeg = simulationContext.currentLeg
    // Recorded uses the next coordinate's altitude; a fixed altitude ignores
    // the coordinate.
    return when (val altitudeBehavior = currentLeg?.altitudeBehavior) {
      is AltitudeBehavior.FixedAltitude -> altitudeBehavior.distance.toDouble()
      is AltitudeBehavior.AltitudeBehaviorRecorded -> nextCoordinate.altitude
      null -> 0.0 // No current part or no altitude behavior
    }
  }
}
