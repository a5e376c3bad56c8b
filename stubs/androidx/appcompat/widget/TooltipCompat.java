// Stand-in for androidx.appcompat.widget.TooltipCompat (AndroidX AppCompat).
package androidx.appcompat.widget;

import android.view.View;

public final class TooltipCompat {
    private TooltipCompat() {
    }

    /** View.setTooltipText: a long press or hover shows the text; null removes it. */
    public static void setTooltipText(View view, CharSequence tooltipText) {
        // Needs API 26; TooltipCompat also works below it.
        view.setTooltipText(tooltipText);
    }
}
