package simulation.altitude

import altitude.AltitudeBehavior
import fr.weldavo.elverix.domain.Coordinate
import app.model.SimulationContext

internal class AltitudeResolver {
  fun resolveAltitude(
      simulationContext: SimulationContext,
      nextCoordinate: Coordinate,
  ): Float {
    val currentLeg = simulationContext.currentLeg
    // Recorded uses the next coordinate's altitude converted to Float; a fixed altitude ignores
    // the coordinate.
    return when (val altitudeBehavior = currentLeg?.altitudeBehavior) {
      is AltitudeBehavior.FixedAltitude -> altitudeBehavior.altitude
      is AltitudeBehavior.Recorded -> nextCoordinate.altitude.toFloat()
      null -> 0f // No current part or no altitude behavior
    }
  }
}
