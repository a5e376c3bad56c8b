package fr.weldavo.elverix.core.rest.dto;

import com.google.gson.annotations.Expose;

/**
 * Bounding box of a route, as its north-east and south-west corners.
 */
public class GBounds {

    /**
     * Localisation au nord-est.
     */
    @Expose
    public GLocation northeast;
    /**
     * Localisation au sud-ouest.
     */
    @Expose
    public GLocation southwest;
}
