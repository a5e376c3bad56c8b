package fr.weldavo.elverix.ui.simulation

import android.content.ComponentCallbacks
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.qualifier.Qualifier

/**
 * Supplies a SimulationRepository on each invoke. Nothing is cached, so every call repeats the
 * lookup.
 */
class SimulationRepositoryProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> Any?)?) :
    () -> SimulationRepository {

    override fun invoke(): SimulationRepository = parameters.run {
        this@SimulationRepositoryProvider.callbacks.getKoinScope().get(SimulationRepository::class, qualifier, this)
    }
}
