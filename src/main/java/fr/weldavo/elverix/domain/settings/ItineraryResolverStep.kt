/*
 * Describes a fixed set of self-checks for the itinerary resolver. Each step pairs the string
 * resources shown to the user with a request (points and mode) and a SingleTransformer. Composed
 * onto the Single that carries the resolver's ItineraryDTO, the transformer reduces either the
 * response or its error to a Boolean pass or fail. The steps live in one list on the companion
 * object, so callers read them from there rather than building their own.
 */
package fr.weldavo.elverix.domain.settings

import androidx.annotation.StringRes
import com.google.android.gms.maps.model.LatLng
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.rest.dto.ItineraryDTO
import fr.weldavo.elverix.domain.ItineraryMode
import io.reactivex.SingleTransformer
import retrofit2.HttpException

/**
 * The three resource ids must point at string resources. The points and mode describe the request
 * to send, and the transformer judges its outcome.
 */
data class ItineraryResolverStep(
    @StringRes
    val titleRes: Int,

    @StringRes
    val descriptionRes: Int,

    @StringRes
    val codeRes: Int,

    val points: List<LatLng>,

    val itineraryMode: ItineraryMode,

    val checkStepTransformer: SingleTransformer<ItineraryDTO, Boolean>
) {
    /**
     * Step 1 passes only if status is "ok", there is at least one leg, the first leg's distance is
     * over 1000 and it has encoded points. Step 2 sends the same origin and destination and passes
     * only when the first leg's distance is exactly 0L. Step 3 sends no points, so any successful
     * response maps to false and only an HttpException with code 400 counts as a pass. Steps 1 and
     * 2 turn any error into false.
     */
    companion object {

        // Sample requests, each paired with a check of the expected resolver answer
        val steps: List<ItineraryResolverStep> =
            listOf(
                ItineraryResolverStep(
                    R.string.settings_itineraryResolver_step_itineraryResolved_title,
                    R.string.settings_itineraryResolver_step_itineraryResolved_description,
                    R.string.settings_itineraryResolver_step_itineraryResolved_code,
                    points = listOf(
                        LatLng(48.8605542, 2.3370064),
                        LatLng(48.8529551, 2.3493020)
                    ),
                    itineraryMode = ItineraryMode.DRIVING,
                    checkStepTransformer = { upstream ->
                        upstream.map { dto -> dto.status == "ok" && dto.legs.isNotEmpty() && dto.legs.first().distance > 1000 && dto.legs.first().encodedPoints.isNotEmpty() }
                            .onErrorReturn { false }
                    }
                ),

                ItineraryResolverStep(
                    R.string.settings_itineraryResolver_step_noItineraryFound_title,
                    R.string.settings_itineraryResolver_step_noItineraryFound_description,
                    R.string.settings_itineraryResolver_step_noItineraryFound_code,
                    points = listOf(
                        LatLng(48.8529551, 2.3493020),
                        LatLng(48.8529551, 2.3493020)
                    ),
                    itineraryMode = ItineraryMode.DRIVING,
                    checkStepTransformer = { upstream ->
                        upstream.map { dto -> dto.status == "ok" && dto.legs.isNotEmpty() && dto.legs.first().distance == 0L }
                            .onErrorReturn { false }
                    }
                ),

                ItineraryResolverStep(
                    R.string.settings_itineraryResolver_step_noOriginOrDestination_title,
                    R.string.settings_itineraryResolver_step_noOriginOrDestination_description,
                    R.string.settings_itineraryResolver_step_noOriginOrDestination_code,
                    points = listOf(),
                    itineraryMode = ItineraryMode.DRIVING,
                    checkStepTransformer = { upstream ->
                        upstream.map { false }
                            .onErrorReturn { throwable -> throwable is HttpException && throwable.code() == 400 }
                    }
                )
            )
    }

}
