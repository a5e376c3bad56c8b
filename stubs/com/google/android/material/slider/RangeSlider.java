// Stand-in for com.google.android.material.slider.RangeSlider (Material Components): two Sliders, lower over upper.
package com.google.android.material.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A vertical LinearLayout of two {@link Slider}s sharing valueFrom, valueTo and stepSize: the first
 * holds values[0], the second values[1]. A thumb dragged past the other one stops at it. Listeners
 * hear each value that changes, from the user (fromUser true) or from setValues (false).
 */
public class RangeSlider extends LinearLayout {
    private final Slider mLower;
    private final Slider mUpper;
    private final List<OnChangeListener> mListeners = new ArrayList<>();

    public RangeSlider(Context context) {
        this(context, null);
    }

    public RangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mLower = new Slider(context);
        mUpper = new Slider(context);
        addView(mLower, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mUpper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLower.addOnChangeListener((slider, value, fromUser) -> {
            if (fromUser && value > mUpper.getValue()) {
                mLower.setValue(mUpper.getValue());
                return;
            }
            dispatch(mLower.getValue(), fromUser);
        });
        mUpper.addOnChangeListener((slider, value, fromUser) -> {
            if (fromUser && value < mLower.getValue()) {
                mUpper.setValue(mLower.getValue());
                return;
            }
            dispatch(mUpper.getValue(), fromUser);
        });
    }

    /** A copy of the two values, lower first. */
    public List<Float> getValues() {
        List<Float> values = new ArrayList<>();
        values.add(mLower.getValue());
        values.add(mUpper.getValue());
        return values;
    }

    /** Two values, put in ascending order; the first sets the lower thumb. */
    public void setValues(List<Float> values) {
        // Only two values are taken here. Material's RangeSlider takes any non-empty list and
        // gives one thumb to each value.
        if (values == null || values.size() != 2) {
            throw new IllegalArgumentException("This stand-in takes exactly two values: " + values);
        }
        List<Float> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        mLower.setValue(sorted.get(0));
        mUpper.setValue(sorted.get(1));
    }

    public float getValueFrom() {
        return mLower.getValueFrom();
    }

    public void setValueFrom(float valueFrom) {
        mLower.setValueFrom(valueFrom);
        mUpper.setValueFrom(valueFrom);
    }

    public float getValueTo() {
        return mLower.getValueTo();
    }

    public void setValueTo(float valueTo) {
        mLower.setValueTo(valueTo);
        mUpper.setValueTo(valueTo);
    }

    public float getStepSize() {
        return mLower.getStepSize();
    }

    public void setStepSize(float stepSize) {
        mLower.setStepSize(stepSize);
        mUpper.setStepSize(stepSize);
    }

    public void addOnChangeListener(OnChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        mListeners.remove(listener);
    }

    private void dispatch(float value, boolean fromUser) {
        for (OnChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onValueChange(this, value, fromUser);
        }
    }

    public interface OnChangeListener {
        void onValueChange(RangeSlider slider, float value, boolean fromUser);
    }
}
