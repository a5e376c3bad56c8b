// Stand-in for androidx.constraintlayout.widget.Group (AndroidX ConstraintLayout), as a container.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * With android: attributes only there is no constraint_referenced_ids, so the grouped views go
 * inside the Group in the XML; its visibility then covers them. Stacks them like a LinearLayout,
 * vertically unless android:orientation says otherwise.
 */
public class Group extends LinearLayout {
    public Group(Context context) {
        this(context, null);
    }

    public Group(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Group(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.orientation});
        if (!a.hasValue(0)) {
            setOrientation(VERTICAL);
        }
        a.recycle();
    }
}
