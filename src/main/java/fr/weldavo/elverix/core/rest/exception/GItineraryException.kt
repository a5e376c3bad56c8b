/*
 * Wraps a status string returned by the itinerary service in an exception. The status is mapped
 * once, at construction, to an enum constant that carries a string resource id for display. Any
 * string that matches no constant name becomes UNKNOWN_ERROR.
 */
package fr.weldavo.elverix.core.rest.exception

import androidx.annotation.StringRes

import fr.weldavo.elverix.R

/**
 * Error returned by the itinerary service.
 * It converts the `status` [String] returned by the service into a [GItineraryStatus] instance.
 */
class GItineraryException(status: String) : Exception() {
    /**
     * Status of the GItinerary service request (intercepted response).
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val status: GItineraryStatus = GItineraryStatus.fromRequestValue(status)

    override fun toString(): String {
        return "GItineraryException{status=$status}"
    }

    enum class GItineraryStatus(@StringRes val resId: Int) {
        ZERO_RESULTS(R.string.gitinerary_error_status_zeroResult),
        OVER_QUERY_LIMIT(R.string.gitinerary_error_status_overQueryLimit),
        REQUEST_DENIED(R.string.gitinerary_error_status_requestDenied),
        INVALID_REQUEST(R.string.gitinerary_error_status_invalidRequest),
        MAX_WAYPOINTS_EXCEEDED(R.string.gitinerary_error_status_maxWaypointsExceeded),
        UNKNOWN_ERROR(R.string.gitinerary_error_status_unknownError);

        companion object {
            /**
             * The match against constant names is exact and case-sensitive, so "OVER_QUERY_LIMIT"
             * gives OVER_QUERY_LIMIT while "over_query_limit" falls through the loop to
             * UNKNOWN_ERROR.
             */
            fun fromRequestValue(requestValue: String): GItineraryStatus {
                for (status: GItineraryStatus in values()) {
                    if (status.name == requestValue) {
                        return status
                    }
                }
                return UNKNOWN_ERROR
            }
        }
    }
}
