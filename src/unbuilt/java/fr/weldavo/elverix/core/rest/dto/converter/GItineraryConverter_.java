/*
 * getInstance_ returns a new instance on every call; the Context is stored, replaced by rebind,
 * and both construction and rebind run init_, which does nothing.
 */
package fr.weldavo.elverix.core.rest.dto.converter;

import android.content.Context;

public final class GItineraryConverter_
        extends GItineraryConverter {

    private Context context_;

    private GItineraryConverter_(Context context) {
        context_ = context;
        init_();
    }

    public static GItineraryConverter_ getInstance_(Context context) {
        return new GItineraryConverter_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
