// Stand-in for com.google.android.material.chip.Chip (Material Components): a rounded text button with an icon.
package com.google.android.material.chip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * A clickable pill (unless the XML gives android:background) showing its text, with the chip icon
 * (24dp) before the text. The stroke colour draws a 1dp outline. A click never checks it.
 */
public class Chip extends CompoundButton {
    private Drawable mChipIcon;
    private ColorStateList mStrokeColor;
    private final GradientDrawable mPill;
    private final int mIconSize;
    private final int mStrokeWidth;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mIconSize = Math.round(24 * density);
        mStrokeWidth = Math.max(1, Math.round(density));
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setMinHeight(Math.round(32 * density));
        setCompoundDrawablePadding(Math.round(4 * density));
        // With an XML background there is no pill, so setChipStrokeColor only keeps the colour.
        if (getBackground() == null) {
            mPill = new GradientDrawable();
            // Always this light grey; the real chip takes its colours from its style.
            mPill.setColor(Color.rgb(224, 224, 224));
            mPill.setCornerRadius(16 * density);
            setBackground(mPill);
            int h = Math.round(12 * density);
            setPadding(h, getPaddingTop(), h, getPaddingBottom());
        } else {
            mPill = null;
        }
    }

    /** Only a checkable chip would toggle; this one never is. */
    @Override
    public void toggle() {
    }

    public Drawable getChipIcon() {
        return mChipIcon;
    }

    /** Shown before the text, 24dp square; null removes it. */
    public void setChipIcon(Drawable icon) {
        mChipIcon = icon;
        if (icon != null) {
            icon.setBounds(0, 0, mIconSize, mIconSize);
        }
        setCompoundDrawablesRelative(icon, null, null, null);
    }

    /** The drawable resource id, or no icon for 0. */
    public void setChipIconResource(int id) {
        setChipIcon(id == 0 ? null : getContext().getDrawable(id));
    }

    public ColorStateList getChipStrokeColor() {
        return mStrokeColor;
    }

    public void setChipStrokeColor(ColorStateList color) {
        mStrokeColor = color;
        if (mPill != null) {
            if (color == null) {
                mPill.setStroke(0, Color.TRANSPARENT);
            } else {
                mPill.setStroke(mStrokeWidth, color);
            }
        }
    }

    /** The color (or color state list) resource id. */
    public void setChipStrokeColorResource(int id) {
        setChipStrokeColor(getContext().getColorStateList(id));
    }
}
