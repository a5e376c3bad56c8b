/*
 * Turns the current leg's speed behaviour into a UnitOf.Speed built from km/h. A recorded
 * behaviour reuses the km/h speed stored on the current coordinate by the tick, a fixed behaviour
 * uses its configured value, and no leg gives 0.
 */
package app.speed

import app.model.SimulationContext
import behavior.SpeedBehavior
import com.digidemic.unitof.UnitOf

class SpeedResolver {
    fun resolveSpeed(simulationContext: SimulationContext): UnitOf.Speed {
        val speed = UnitOf.Speed()
        val currentLeg = simulationContext.currentLeg
        val speedBehavior = currentLeg?.speedBehavior

        val kilometersPerHour = when (speedBehavior) {
            is SpeedBehavior.SpeedBehaviorRecorded -> {
                simulationContext.currentCoordinate.speed.toDouble()
            }

            is SpeedBehavior.FixedSpeed -> speedBehavior.speed.toDouble()
            null -> 0.0
        }

        return speed.fromKilometersPerHour(kilometersPerHour)
    }
}
