// Stand-in for com.google.android.material.textfield.TextInputLayout (Material Components).
package com.google.android.material.textfield;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout around one EditText. The hint (android:hint on the layout, or the
 * EditText's own) is shown as the EditText's hint. setError shows the text in red under the
 * EditText; null hides it.
 */
public class TextInputLayout extends LinearLayout {
    private static final int ERROR_COLOR = 0xFFB00020;

    private EditText mEditText;
    private CharSequence mHint;
    private boolean mErrorEnabled;
    private CharSequence mError;
    private TextView mErrorView;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        mHint = a.getText(0);
        a.recycle();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second EditText is added here as a plain child. Material's TextInputLayout throws
        // IllegalArgumentException for it, since it holds only one.
        if (child instanceof EditText && mEditText == null) {
            mEditText = (EditText) child;
            if (mHint != null) {
                mEditText.setHint(mHint);
            } else {
                mHint = mEditText.getHint();
            }
            // the error line stays under the EditText
            if (mErrorView != null && index < 0) {
                index = indexOfChild(mErrorView);
            }
        }
        super.addView(child, index, params);
    }

    public EditText getEditText() {
        return mEditText;
    }

    public CharSequence getHint() {
        return mHint;
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    public void setHint(int resId) {
        setHint(getContext().getText(resId));
    }

    public boolean isErrorEnabled() {
        return mErrorEnabled;
    }

    /** false removes the error line (and its text); true makes room for one. */
    public void setErrorEnabled(boolean enabled) {
        if (enabled == mErrorEnabled) {
            return;
        }
        mErrorEnabled = enabled;
        if (enabled) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(ERROR_COLOR);
            mErrorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mErrorView.setVisibility(GONE);
            super.addView(mErrorView, -1, generateDefaultLayoutParams());
        } else {
            removeView(mErrorView);
            mErrorView = null;
            mError = null;
        }
    }

    public CharSequence getError() {
        return mErrorEnabled ? mError : null;
    }

    /** Shows the text under the EditText (turning errors on); null or empty hides it. */
    public void setError(CharSequence error) {
        boolean show = error != null && error.length() > 0;
        if (!show && !mErrorEnabled) {
            return;
        }
        setErrorEnabled(true);
        mError = show ? error : null;
        mErrorView.setText(mError);
        mErrorView.setVisibility(show ? VISIBLE : GONE);
    }
}
