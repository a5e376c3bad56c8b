/*
 * A stateless function object that bundles a simulation with its camera update into an androidx
 * Pair, for any place that takes a two-argument combiner.
 */
package fr.weldavo.elverix.ui.simulation

import androidx.core.util.Pair
import com.google.android.gms.maps.CameraUpdate
import fr.weldavo.elverix.domain.simulation.Simulation

internal object SimulationMapReadyPair : (Simulation, CameraUpdate) -> Pair<Simulation, CameraUpdate> {

    override fun invoke(simulation: Simulation, cameraUpdate: CameraUpdate): Pair<Simulation, CameraUpdate> {
        return Pair(simulation, cameraUpdate)
    }
}
