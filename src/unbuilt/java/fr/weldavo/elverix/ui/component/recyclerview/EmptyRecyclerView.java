/*
 * A RecyclerView that hides itself and shows a separate empty view once its adapter has reported
 * data and holds no items. An observer on the current adapter clears the loading flag on change,
 * insert and remove notifications, then recomputes visibility. setEmptyView also recomputes
 * visibility. Until the first notification the list stays visible and the empty view stays hidden.
 */
package fr.weldavo.elverix.ui.component.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {

    /**
     * Starts true so that an adapter which has not yet been filled is not shown as empty.
     */
    boolean loading = true;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View emptyView;

    void updateEmptyViewVisibility() {
        // Example: once loaded, an adapter with 0 items hides the list and shows the empty view.
        // With no adapter, the list stays visible.
        final boolean empty = !loading && (getAdapter() != null && getAdapter().getItemCount() == 0);
        setVisibility(empty ? View.GONE : View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * These three callbacks are the only ones that clear loading and refresh visibility.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            loading = false;
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loading = false;
            updateEmptyViewVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            loading = false;
            updateEmptyViewVisibility();
        }
    };

    @Override
    public void setAdapter(Adapter adapter) {
        // Moves the observer from the old adapter to the new one, so the old adapter stops
        // toggling visibility. Nothing is recomputed here; visibility changes on the next
        // notification or the next setEmptyView call.
        Adapter lastAdapter = getAdapter();
        if (lastAdapter != null) {
            lastAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyViewVisibility();
    }

}
