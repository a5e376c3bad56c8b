// Stand-in for com.google.android.material.slider.Slider (Material Components), on the framework SeekBar.
package com.google.android.material.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;
import java.util.ArrayList;
import java.util.List;

/**
 * A SeekBar holding a float value between valueFrom (0) and valueTo (1), in steps of stepSize (0:
 * 1000 steps). Out-of-range values are kept as given and shown clamped. Listeners hear every
 * change: from the user (fromUser true) and from setValue (false).
 */
public class Slider extends SeekBar {
    private static final int CONTINUOUS_STEPS = 1000;

    private float mValueFrom = 0f;
    private float mValueTo = 1f;
    private float mStepSize = 0f;
    private float mValue = 0f;
    private boolean mSyncing;
    private final List<OnChangeListener> mListeners = new ArrayList<>();

    public Slider(Context context) {
        this(context, null);
    }

    public Slider(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public Slider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && !mSyncing) {
                    // With stepSize 0, a drag still lands on one of 1000 even steps: over 0 to 1,
                    // progress 437 gives 0.437. Material's continuous Slider takes any value under
                    // the finger.
                    changeValue(mValueFrom + progress * stepLength(), true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sync();
    }

    public float getValue() {
        return mValue;
    }

    public void setValue(float value) {
        changeValue(value, false);
    }

    public float getValueFrom() {
        return mValueFrom;
    }

    public void setValueFrom(float valueFrom) {
        mValueFrom = valueFrom;
        sync();
    }

    public float getValueTo() {
        return mValueTo;
    }

    public void setValueTo(float valueTo) {
        mValueTo = valueTo;
        sync();
    }

    public float getStepSize() {
        return mStepSize;
    }

    public void setStepSize(float stepSize) {
        if (stepSize < 0) {
            throw new IllegalArgumentException("The stepSize(" + stepSize + ") must be 0, or a positive number");
        }
        mStepSize = stepSize;
        sync();
    }

    public void addOnChangeListener(OnChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        mListeners.remove(listener);
    }

    private void changeValue(float value, boolean fromUser) {
        if (value == mValue) {
            return;
        }
        mValue = value;
        sync();
        for (OnChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onValueChange(this, value, fromUser);
        }
    }

    private float stepLength() {
        return mStepSize > 0 ? mStepSize : (mValueTo - mValueFrom) / CONTINUOUS_STEPS;
    }

    /** Puts the value range and the (clamped) value on the SeekBar. */
    private void sync() {
        float length = stepLength();
        // Material's Slider throws IllegalStateException, when it validates before drawing, if
        // valueTo is not above valueFrom or the value is out of range. Here the first case just
        // leaves 0 steps and the second is clamped.
        int steps = length > 0 ? Math.round((mValueTo - mValueFrom) / length) : 0;
        int progress = length > 0 ? Math.round((mValue - mValueFrom) / length) : 0;
        mSyncing = true;
        setMax(Math.max(0, steps));
        setProgress(Math.max(0, Math.min(progress, steps)));
        mSyncing = false;
    }

    public interface OnChangeListener {
        void onValueChange(Slider slider, float value, boolean fromUser);
    }
}
