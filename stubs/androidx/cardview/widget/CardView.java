// Stand-in for androidx.cardview.widget.CardView (AndroidX CardView).
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout on a white card with rounded corners (4dp) and a small elevation (2dp), unless the
 * XML gives android:background or android:elevation.
 */
public class CardView extends FrameLayout {
    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        if (getBackground() == null) {
            GradientDrawable card = new GradientDrawable();
            card.setColor(Color.WHITE);
            // AndroidX defaults to 2dp corners; card* attributes are ignored here.
            card.setCornerRadius(4 * density);
            setBackground(card);
        }
        if (getElevation() == 0f) {
            setElevation(2 * density);
        }
    }
}
