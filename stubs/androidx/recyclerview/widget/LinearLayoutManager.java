// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView).
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/** Stacks the items in one column (VERTICAL, the default) or one row (HORIZONTAL). */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int mOrientation;
    private final boolean mReverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    @Override
    int[] measureChildren(RecyclerView parent, int widthSpec, int heightSpec) {
        boolean vertical = mOrientation == VERTICAL;
        // along the stacking axis children get all the room they ask for
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int along = 0;
        int across = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect insets = parent.decorationInsets(child);
            if (vertical) {
                parent.measureItem(child, widthSpec, unspecified, insets.left + insets.right, 0);
                along += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
                across = Math.max(across, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                        + insets.left + insets.right);
            } else {
                parent.measureItem(child, unspecified, heightSpec, 0, insets.top + insets.bottom);
                along += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + insets.left + insets.right;
                across = Math.max(across, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                        + insets.top + insets.bottom);
            }
        }
        return vertical ? new int[] {across, along} : new int[] {along, across};
    }

    @Override
    void layoutChildren(RecyclerView parent) {
        boolean vertical = mOrientation == VERTICAL;
        int count = parent.getChildCount();
        int offset = vertical ? parent.getPaddingTop() : parent.getPaddingLeft();
        for (int n = 0; n < count; n++) {
            View child = parent.getChildAt(mReverseLayout ? count - 1 - n : n);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            Rect insets = parent.decorationInsets(child);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (vertical) {
                int left = parent.getPaddingLeft() + insets.left + lp.leftMargin;
                int top = offset + insets.top + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                offset = top + h + lp.bottomMargin + insets.bottom;
            } else {
                int left = offset + insets.left + lp.leftMargin;
                int top = parent.getPaddingTop() + insets.top + lp.topMargin;
                child.layout(left, top, left + w, top + h);
                offset = left + w + lp.rightMargin + insets.right;
            }
        }
    }
}
