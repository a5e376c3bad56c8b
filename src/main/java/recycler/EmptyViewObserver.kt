/*
 * Swaps a RecyclerView with a placeholder view after each full adapter change. If the adapter then
 * holds zero items, the list is hidden and the placeholder shown; otherwise it is the reverse.
 */
package recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewObserver(private val recyclerView: RecyclerView, private val emptyView: View) :
    RecyclerView.AdapterDataObserver() {

    private var initialLoadPending = true

    private fun updateVisibility(empty: Boolean) {
        recyclerView.visibility = if (empty) View.GONE else View.VISIBLE
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }

    override fun onChanged() {
        // Cleared first because isEmpty reports false until the first onChanged, so the
        // placeholder cannot show before any data change arrives.
        initialLoadPending = false
        updateVisibility(isEmpty)
    }

    protected val isEmpty: Boolean
        get() = !initialLoadPending && recyclerView.adapter?.itemCount == 0

}
