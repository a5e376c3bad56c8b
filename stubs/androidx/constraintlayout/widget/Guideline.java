// Stand-in for androidx.constraintlayout.widget.Guideline (AndroidX ConstraintLayout).
package androidx.constraintlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/** An invisible, empty view (GONE, 0 x 0): with no constraints there is nothing to guide. */
public class Guideline extends View {
    public Guideline(Context context) {
        this(context, null);
    }

    public Guideline(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Guideline(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setVisibility(View.GONE);
    }

    /** Stays GONE whatever is asked. */
    @Override
    public void setVisibility(int visibility) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    @Override
    public void draw(Canvas canvas) {
    }
}
