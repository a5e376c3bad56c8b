/*
 * Picks a simulated location accuracy from the current leg's behaviour, falling back to the
 * simulation config's behaviour.
 */
package accuracy

import app.model.SimulationContext
import behavior.AccuracyBehavior
import java.util.Random

class AccuracyResolver {
    fun resolveAccuracy(simulationContext: SimulationContext): Float {
        // A random range yields a value in [from, to): from 5, to 15 and a draw of 0.3 give 8.
        // With no behaviour the result is 0.
        val accuracyBehavior = simulationContext.currentLeg?.accuracyBehavior ?: simulationContext.simulation.config?.accuracyBehavior
        return when (accuracyBehavior) {
            is AccuracyBehavior.AccuracyRange ->
                accuracyBehavior.from + (Random().nextFloat() * (accuracyBehavior.to - accuracyBehavior.from))
            is AccuracyBehavior.FixedAccuracy ->
                accuracyBehavior.distance
            null -> 0f
        }
    }
}
