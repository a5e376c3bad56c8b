/*
 * One step of a leg with distance, duration, endpoints and polyline; the converter uses only the
 * polyline.
 */
package fr.weldavo.elverix.core.rest.dto;

import com.google.gson.annotations.Expose;

public class GStep {

    @Expose
    public GMeasurement distance;
    @Expose
    public GMeasurement duration;
    @Expose
    public GLocation start_location;
    @Expose
    public GLocation end_location;
    @Expose
    public GPolyline polyline;
}
