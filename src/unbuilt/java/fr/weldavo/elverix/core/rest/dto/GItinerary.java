/*
 * Directions response holder; only status and routes are marked @Expose, while totalDistance and
 * locations are not.
 */
package fr.weldavo.elverix.core.rest.dto;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GItinerary {

    public long totalDistance;
    public List<LatLng> locations;

    @Expose
    public String status;
    @Expose
    public List<GRoute> routes;
}
