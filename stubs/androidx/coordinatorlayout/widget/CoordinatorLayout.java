// Stand-in for androidx.coordinatorlayout.widget.CoordinatorLayout (AndroidX CoordinatorLayout), a FrameLayout with anchors.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Lays children out as a FrameLayout (android:layout_gravity, margins). A child whose
 * LayoutParams.anchorId names a visible view inside this layout then has its vertical centre moved
 * onto that view's top edge (a FAB sitting on a bottom sheet); it keeps its horizontal place.
 * Behaviors are only held for their owners (see BottomSheetBehavior.from): none takes part in
 * layout or touch.
 */
public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Rect anchorRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.getAnchorId() == View.NO_ID) {
                continue;
            }
            View anchor = findViewById(lp.getAnchorId());
            // A missing anchor is skipped here; CoordinatorLayout throws IllegalStateException for
            // one outside edit mode.
            if (anchor == null || anchor == child || anchor.getVisibility() != VISIBLE) {
                continue;
            }
            anchor.getDrawingRect(anchorRect);
            offsetDescendantRectToMyCoords(anchor, anchorRect);
            int anchorTop = anchorRect.top + Math.round(anchor.getTranslationY());
            int childTop = anchorTop - child.getMeasuredHeight() / 2;
            child.layout(child.getLeft(), childTop, child.getRight(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // MATCH_PARENT, as FrameLayout does; CoordinatorLayout's own default is WRAP_CONTENT both
        // ways.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** Something attached to one child of a CoordinatorLayout through its LayoutParams. */
    public abstract static class Behavior<V extends View> {
        public Behavior() {
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        private int mAnchorId = View.NO_ID;
        private Behavior<?> mBehavior;

        public LayoutParams(Context c, AttributeSet attrs) {
            // Unlike CoordinatorLayout, this reads neither app:layout_anchor nor
            // app:layout_behavior; only setAnchorId and setBehavior set them.
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /** Keeps the margins and gravity of source when it has them. */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            if (source instanceof FrameLayout.LayoutParams) {
                gravity = ((FrameLayout.LayoutParams) source).gravity;
            }
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
                setMarginStart(m.getMarginStart());
                setMarginEnd(m.getMarginEnd());
            }
            if (source instanceof LayoutParams) {
                mAnchorId = ((LayoutParams) source).mAnchorId;
                mBehavior = ((LayoutParams) source).mBehavior;
            }
        }

        /** Id of the view this child is anchored to, or View.NO_ID. */
        public int getAnchorId() {
            return mAnchorId;
        }

        public void setAnchorId(int id) {
            mAnchorId = id;
        }

        public Behavior<?> getBehavior() {
            return mBehavior;
        }

        public void setBehavior(Behavior<?> behavior) {
            mBehavior = behavior;
        }
    }
}
