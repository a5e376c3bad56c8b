package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import fr.weldavo.elverix.domain.simulation.SimulationService2

/**
 * Supplies a SimulationService2 on each invoke. Nothing is cached, so every call repeats the
 * lookup.
 */
class SimulationRepositoryProvider(private val callbacks: ComponentCallbacks, private val qualifier: m9.a_2?, private val parameters: (() -> Any?)?) :
    () -> SimulationService2 {

    override fun invoke(): SimulationService2 = parameters.run {
        a9.a_2.a(this@SimulationRepositoryProvider.callbacks).b(SimulationService2::class, qualifier, this)
    }
}
