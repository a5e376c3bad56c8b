/*
 * Float latitude/longitude pair; the empty constructor leaves both at 0, the other sets them
 * directly.
 */
package fr.weldavo.elverix.core.rest.dto;

import com.google.gson.annotations.Expose;

public class GLocation {

    @Expose
    public float lat;
    @Expose
    public float lng;

    public GLocation() {
    }

    public GLocation(final float lat, final float lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
