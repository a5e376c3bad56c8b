// Stand-in for androidx.core.view.ViewCompat (AndroidX Core): the framework View calls.
package androidx.core.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
