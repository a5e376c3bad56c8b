/*
 * Resolves a segment without any routing and ignores the locations and the altitude flag.
 */
package fr.weldavo.elverix.domain.itinerary.providers

import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.SimulationManager
import io.reactivex.rxjava3.core.Single
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class NoopItineraryProvider : ItineraryProvider(), KoinComponent {

    private val simulationManager: SimulationManager by inject()

    /**
     * Returns whatever SimulationManager.loadPart yields for the Part's id.
     */
    override fun resolveSegment(leg: Part, startLocation: LatLng, endLocation: LatLng, needsAltitude: Boolean): Single<Part?> {
        return simulationManager.loadPart(leg.id)
    }
}
