/*
 * Converts pixels to dp by dividing by the system display density and truncating, so 100 px at
 * density 2.625 gives 38.
 */
package fr.weldavo.elverix.extensions;

import android.content.res.Resources;

public abstract class DimensionUtils {
    public static final int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
}
