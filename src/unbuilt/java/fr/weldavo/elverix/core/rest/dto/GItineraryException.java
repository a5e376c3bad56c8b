/*
 * Exception that carries a directions status instead of a message: the constructor turns the
 * response's status name into a GItineraryStatus, and each constant of that enum maps to an
 * Android string resource used to show the error.
 */
package fr.weldavo.elverix.core.rest.dto;

import fr.weldavo.elverix.R;

public class GItineraryException extends Exception {

    private final GItineraryStatus status;

    public GItineraryException(final String statusName) {
        this.status = GItineraryStatus.parse(statusName);
    }

    public GItineraryStatus getStatus() {
        return status;
    }

    public enum GItineraryStatus {

        /**
         * No route could be found between the origin and destination.
         */
        ZERO_RESULTS(R.string.error_gitinerary_status_zeroResult),

        /**
         * Too many directions requests sent.
         */
        OVER_QUERY_LIMIT(R.string.error_gitinerary_status_overQueryLimit),

        REQUEST_DENIED(R.string.error_gitinerary_status_requestDenied),

        /**
         * The API request was invalid.
         */
        INVALID_REQUEST(R.string.error_gitinerary_status_invalidRequest),

        /**
         * The API request had too many way-points.
         */
        MAX_WAYPOINTS_EXCEEDED(R.string.error_gitinerary_status_maxWaypointsExceeded),

        UNKNOWN_ERROR(R.string.error_gitinerary_status_unknownError);

        /**
         * Android string resource id for the user-facing message, read back through getResId.
         */
        private final int resId;

        private GItineraryStatus(final int resId) {
            this.resId = resId;
        }

        /**
         * Case-sensitive match on constant names; null, "zero_results" or any unlisted name falls
         * back to UNKNOWN_ERROR, so the constructor never stores null.
         */
        public static GItineraryStatus parse(final String name) {
            for (GItineraryStatus value : GItineraryStatus.values()) {
                if (value.name().equals(name)) {
                    return value;
                }
            }
            return UNKNOWN_ERROR;
        }

        public int getResId() {
            return resId;
        }
    }
}
