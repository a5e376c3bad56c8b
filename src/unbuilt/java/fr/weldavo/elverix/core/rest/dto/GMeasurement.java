/*
 * Display text plus numeric value; the converter sums value into totals.
 */
package fr.weldavo.elverix.core.rest.dto;

import com.google.gson.annotations.Expose;

public class GMeasurement {

    @Expose
    public String text;
    @Expose
    public long value;
}
