/*
 * One route with bounds, waypoint order and legs; the converter reads only legs.
 */
package fr.weldavo.elverix.core.rest.dto;

import com.google.gson.annotations.Expose;

import java.util.List;

public class GRoute {

    @Expose
    public GBounds bounds;
    @Expose
    public List<Integer> waypoint_order;
    @Expose
    public List<GLeg> legs;
}
