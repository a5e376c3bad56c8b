// Stand-in for com.google.android.material.floatingactionbutton.FloatingActionButton (Material Components).
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round image button: 56dp unless the XML gives a size, on a circle of the theme's
 * android:colorAccent (unless the XML gives android:background), 6dp elevation, icon centred.
 */
public class FloatingActionButton extends ImageButton {
    private final int mSize;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mSize = Math.round(56 * density);
        TypedArray own = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background}, 0, 0);
        boolean xmlBackground = own.hasValue(0);
        own.recycle();
        if (!xmlBackground) {
            TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(a.getColor(0, 0xFF2196F3));
            a.recycle();
            setBackground(circle);
        }
        if (getElevation() == 0f) {
            setElevation(6 * density);
        }
        setScaleType(ScaleType.CENTER);
    }

    /** wrap_content gives 56dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mSize, widthMeasureSpec), resolveSize(mSize, heightMeasureSpec));
    }

    /** Makes the button VISIBLE at once (no animation). */
    public void show() {
        setVisibility(VISIBLE);
    }

    /** Makes the button GONE at once (no animation). */
    public void hide() {
        setVisibility(GONE);
    }
}
