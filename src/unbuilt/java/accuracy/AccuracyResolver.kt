package accuracy

import simulator.SimulationContext
import behavior.AccuracyBehavior
import java.util.Random

class AccuracyResolver {
    fun resolveAccuracy(simulationContext: SimulationContext): Float? {
        // A behavior set on the part takes precedence over the simulation-wide one.
        val accuracyBehavior = simulationContext.part?.accuracyBehavior ?: simulationContext.simulation.config?.accuracyBehavior
        return when (accuracyBehavior) {
            is AccuracyBehavior.AccuracyRange ->
                accuracyBehavior.min + (Random().nextFloat() * (accuracyBehavior.max - accuracyBehavior.min))
            is AccuracyBehavior.FixedAccuracy ->
                accuracyBehavior.value
            // With neither a part nor a simulation behavior set, accuracy resolves to zero rather
            // than null.
            null -> 0f
        }
    }
}
