/*
 * Holds an encoded polyline string that the converter decodes into points.
 */
package fr.weldavo.elverix.core.rest.dto;

import com.google.gson.annotations.Expose;

public class GPolyline {

    @Expose
    public String points;
}
