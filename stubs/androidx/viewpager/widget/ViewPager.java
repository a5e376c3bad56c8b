// Stand-in for androidx.viewpager.widget.ViewPager (AndroidX ViewPager): shows the current page, no swiping.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one page, the current one, made by the adapter's instantiateItem and shown over the whole
 * view. setCurrentItem destroys it and makes the new one, then tells the listeners
 * (onPageSelected, then onPageScrolled with offset 0). The adapter's notifyDataSetChanged asks
 * getItemPosition for the shown page: POSITION_NONE makes it again, a new position moves the
 * current item with it. Pages do not follow a finger.
 */
public class ViewPager extends ViewGroup {
    private PagerAdapter mAdapter;
    private int mCurItem;
    /** Key object of the page shown, from instantiateItem; null when there is none. */
    private Object mPageObject;
    private int mPagePosition = -1;
    private final List<OnPageChangeListener> mListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            if (mPageObject != null) {
                mAdapter.startUpdate(this);
                mAdapter.destroyItem(this, mPagePosition, mPageObject);
                mAdapter.finishUpdate(this);
            }
            mPageObject = null;
            mPagePosition = -1;
            removeAllViews();
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /** smoothScroll is accepted and ignored: the page changes at once. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean selected = target != mCurItem;
        mCurItem = target;
        populate();
        if (selected) {
            for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
                listener.onPageSelected(target);
            }
        }
        // onPageScrolled is called even when the item was already current, where the library
        // returns without calling any listener.
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onPageScrolled(target, 0f, 0);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    /** Makes the current page if it is not the one shown; pages elsewhere are destroyed. */
    private void populate() {
        if (mAdapter == null) {
            return;
        }
        // Nothing here compares the count with the one last seen; the library throws
        // IllegalStateException when the adapter changes without notifyDataSetChanged.
        int count = mAdapter.getCount();
        mAdapter.startUpdate(this);
        if (mPageObject != null && (mPagePosition != mCurItem || mCurItem >= count)) {
            mAdapter.destroyItem(this, mPagePosition, mPageObject);
            mPageObject = null;
            mPagePosition = -1;
        }
        if (mPageObject == null && mCurItem < count) {
            mPageObject = mAdapter.instantiateItem(this, mCurItem);
            mPagePosition = mCurItem;
        }
        if (mPageObject != null) {
            mAdapter.setPrimaryItem(this, mPagePosition, mPageObject);
        }
        mAdapter.finishUpdate(this);
        requestLayout();
        invalidate();
    }

    private void dataSetChanged() {
        int count = mAdapter.getCount();
        int newCurItem = mCurItem;
        if (mPageObject != null) {
            int position = mAdapter.getItemPosition(mPageObject);
            if (position == PagerAdapter.POSITION_NONE) {
                mAdapter.startUpdate(this);
                mAdapter.destroyItem(this, mPagePosition, mPageObject);
                mAdapter.finishUpdate(this);
                mPageObject = null;
                mPagePosition = -1;
            } else if (position != PagerAdapter.POSITION_UNCHANGED && position != mPagePosition) {
                mPagePosition = position;
                newCurItem = position;
            }
        }
        newCurItem = Math.max(0, Math.min(newCurItem, count - 1));
        if (count > 0 && newCurItem != mCurItem) {
            setCurrentItem(newCurItem);
        } else {
            populate();
        }
    }

    private boolean isCurrentPage(View child) {
        return mPageObject != null && mAdapter.isViewFromObject(child, mPageObject);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Heights that are not EXACTLY wrap the tallest visible page here; the library's ViewPager
        // ignores wrap_content and takes the whole AT_MOST size, or 0 when UNSPECIFIED.
        if (heightMode != MeasureSpec.EXACTLY) {
            // wrap the tallest page, within what the parent allows
            int tallest = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec,
                        getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height));
                tallest = Math.max(tallest, child.getMeasuredHeight());
            }
            int wanted = tallest + getPaddingTop() + getPaddingBottom();
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // a page that is not the current one (a leftover being removed) waits off to the right
            int left = getPaddingLeft() + (isCurrentPage(child) ? 0 : width);
            int top = getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // These are plain ViewGroup.LayoutParams, not the library's ViewPager.LayoutParams, so
        // pages carry no isDecor or widthFactor.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        /**
         * This stub never calls it; the library reports dragging, settling and idle as pages move.
         */
        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
