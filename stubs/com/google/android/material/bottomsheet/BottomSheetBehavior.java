// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior (Material Components), without dragging.
package com.google.android.material.bottomsheet;

import android.view.View;
import android.view.ViewGroup;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The state of one bottom sheet, applied to its view at once (no animation, no dragging):
 * EXPANDED shows it whole, HALF_EXPANDED its upper half, COLLAPSED its top peekHeight pixels (the
 * rest is moved down with translationY), HIDDEN makes the view GONE. Callbacks hear each change
 * (onStateChanged, then onSlide with 1, 0.5, 0 or -1). XML cannot attach a behavior here, so
 * from(view) makes one for a view that has none; it starts COLLAPSED and hideable.
 */
public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;
    /** setPeekHeight: let the sheet choose (64dp here). */
    public static final int PEEK_HEIGHT_AUTO = -1;

    /** Behaviors of views whose LayoutParams cannot hold one. */
    private static final Map<View, BottomSheetBehavior<?>> OTHERS = new WeakHashMap<>();

    private V mView;
    private int mState = STATE_COLLAPSED;
    /**
     * The real behavior is not hideable unless told so; this stub starts hideable.
     */
    private boolean mHideable = true;
    private int mPeekHeight = PEEK_HEIGHT_AUTO;
    private final List<BottomSheetCallback> mCallbacks = new ArrayList<>();
    private final View.OnLayoutChangeListener mRelayout =
            (v, l, t, r, b, ol, ot, or, ob) -> applyOffset();

    public BottomSheetBehavior() {
    }

    /** The behavior of view, made and attached on the first call. */
    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        CoordinatorLayout.LayoutParams lp =
                params instanceof CoordinatorLayout.LayoutParams ? (CoordinatorLayout.LayoutParams) params : null;
        // The real from() throws for a view outside a CoordinatorLayout; here its behavior is kept
        // in OTHERS instead.
        Object existing = lp != null ? lp.getBehavior() : OTHERS.get(view);
        if (existing != null && !(existing instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        BottomSheetBehavior<V> behavior = (BottomSheetBehavior<V>) existing;
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>();
            if (lp != null) {
                lp.setBehavior(behavior);
            } else {
                OTHERS.put(view, behavior);
            }
        }
        behavior.attach(view);
        return behavior;
    }

    private void attach(V view) {
        if (mView == view) {
            return;
        }
        if (mView != null) {
            mView.removeOnLayoutChangeListener(mRelayout);
        }
        mView = view;
        view.addOnLayoutChangeListener(mRelayout);
        applyState();
    }

    public int getState() {
        return mState;
    }

    /** Ignored for STATE_HIDDEN when not hideable, and for DRAGGING / SETTLING. */
    public void setState(int state) {
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            throw new IllegalArgumentException("STATE_" + (state == STATE_DRAGGING ? "DRAGGING" : "SETTLING")
                    + " should not be set externally.");
        }
        if (state == STATE_HIDDEN && !mHideable) {
            return;
        }
        if (state == mState) {
            return;
        }
        mState = state;
        applyState();
        if (mView != null) {
            float slide = state == STATE_EXPANDED ? 1f
                    : state == STATE_HALF_EXPANDED ? 0.5f : state == STATE_HIDDEN ? -1f : 0f;
            for (BottomSheetCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onStateChanged(mView, state);
                callback.onSlide(mView, slide);
            }
        }
    }

    public boolean isHideable() {
        return mHideable;
    }

    /** false while HIDDEN brings the sheet back COLLAPSED. */
    public void setHideable(boolean hideable) {
        mHideable = hideable;
        if (!hideable && mState == STATE_HIDDEN) {
            setState(STATE_COLLAPSED);
        }
    }

    /** In pixels; PEEK_HEIGHT_AUTO reads as 64dp. */
    public int getPeekHeight() {
        if (mPeekHeight == PEEK_HEIGHT_AUTO) {
            float density = mView != null ? mView.getResources().getDisplayMetrics().density : 1f;
            // The real auto height also depends on the parent's size, with 64dp as its least; here
            // it is always 64dp.
            return Math.round(64 * density);
        }
        return mPeekHeight;
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
        applyOffset();
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeBottomSheetCallback(BottomSheetCallback callback) {
        mCallbacks.remove(callback);
    }

    private void applyState() {
        if (mView == null) {
            return;
        }
        mView.setVisibility(mState == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        applyOffset();
    }

    /** Moves the sheet down so only its shown part stays in its place. */
    private void applyOffset() {
        if (mView == null) {
            return;
        }
        int height = mView.getHeight();
        float offset;
        switch (mState) {
            case STATE_COLLAPSED:
                offset = Math.max(0, height - getPeekHeight());
                break;
            case STATE_HALF_EXPANDED:
                offset = height / 2f;
                break;
            default:
                offset = 0f;
                break;
        }
        if (mView.getTranslationY() != offset) {
            mView.setTranslationY(offset);
            if (mView.getParent() != null) {
                // an anchored view (a FAB) follows the sheet's top
                mView.getParent().requestLayout();
            }
        }
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
