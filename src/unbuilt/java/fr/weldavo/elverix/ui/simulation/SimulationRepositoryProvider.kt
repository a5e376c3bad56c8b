package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import fr.weldavo.elverix.domain.simulation.SimulationService2
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

/**
 * Supplies a SimulationService2 on each invoke. Nothing is cached, so every call repeats the
 * lookup.
 */
class SimulationRepositoryProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> Any?)?) :
    () -> SimulationService2 {

    override fun invoke(): SimulationService2 = parameters.run {
        this@SimulationRepositoryProvider.callbacks.getKoinScope().get(SimulationService2::class, qualifier, this)
    }
}
