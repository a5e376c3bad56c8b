// Stand-in for androidx.appcompat.widget.LinearLayoutCompat (AndroidX AppCompat): the framework LinearLayout.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Extends LinearLayout here; the real LinearLayoutCompat extends ViewGroup directly.
 */
public class LinearLayoutCompat extends LinearLayout {
    public LinearLayoutCompat(Context context) {
        super(context);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
