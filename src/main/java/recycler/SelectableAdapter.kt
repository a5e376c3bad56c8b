/*
 * Base RecyclerView adapter that holds a mutable item list and a selection set keyed by position.
 * It forwards item clicks, long clicks and selection changes to optional listeners. Click handlers
 * are attached in this class's onBindViewHolder, so they only reach rows bound through it.
 * Replacing or clearing the items also clears the selection. Every item or selection change ends
 * with notifyDataSetChanged, which redraws all rows.
 */
package recycler

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Selectable RecyclerView adapter
 */
abstract class SelectableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected val context: Context
    protected val inflater: LayoutInflater
    /**
     * Selection flags are keyed by adapter position, not by item. A position keeps its flag until
     * the selection or the item list is cleared.
     */
    private val selectedItems: SparseBooleanArray = SparseBooleanArray()

    private var items: MutableList<Any?> = mutableListOf()
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    private var onSelectionChangedListener: OnSelectionChangedListener? = null

    constructor(context: Context) {
        this.context = context
        inflater = LayoutInflater.from(context)
    }

    /**
     * Copies the given list so later changes to it do not reach the adapter; null gives an empty
     * list.
     */
    constructor(context: Context, items: List<Any?>?) : this(context) {
        items.let {
            this.items = it?.toMutableList() ?: mutableListOf()
        }
    }

    fun clearItems() {
        items.clear()
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedItems.clear()
        // Position -1 tells the listener that no single row changed; the count passed is 0 after
        // the clear.
        onSelectionChangedListener?.onSelectionChanged(-1, false, selectedItems.size())
        notifyDataSetChanged()
    }



    fun getItem(position: Int): Any? = items[position]

    fun getOnItemClickListener(): OnItemClickListener? = onItemClickListener

    /**
     * Linear search using equals that returns the first match, and -1 for null or when nothing
     * matches.
     */
    fun indexOf(elem: Any?): Int {
        elem?.let { e ->
            for (i in 0 until itemCount) {
                if (e == getItem(i)) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * Keeps, in list order, the items whose position is flagged true; a position stored as false
     * counts as unselected.
     */
    fun getSelectedItems(): List<Any?> =
        items.filterIndexed { i, _ -> isSelected(i) }

    fun isSelected(position: Int): Boolean =
        selectedItems.get(position)

    fun setItems(elem: List<Any?>) {
        selectedItems.clear()
        items.clear()

        items.addAll(elem)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClickListener = listener
    }

    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener?) {
        onSelectionChangedListener = listener
    }

    /**
     * By default other selections are dropped first, giving single choice; pass false to add to
     * the set. Example: with position 2 selected, setSelected(5, true, false) keeps 2 and 5 and
     * reports a count of 2.
     */
    fun setSelected(position: Int, selected: Boolean, clearOthersSelection: Boolean = true) {
        if (clearOthersSelection) {
            selectedItems.clear()
        }

        selectedItems.put(position, selected)
        // The count comes from getSelectedItems, so flags at positions past the end of the list
        // are not counted.
        onSelectionChangedListener?.onSelectionChanged(position, selected, getSelectedItems().size)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener receives the position captured at bind time.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(holder.itemView, position) }
        holder.itemView.setOnLongClickListener {
            // With no long-click listener the handler returns false, leaving the event unconsumed.
            onItemLongClickListener?.onItemLongClick(holder.itemView, position) ?: false
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, position: Int): Boolean
    }

    interface OnSelectionChangedListener {
        fun onSelectionChanged(position: Int, selected: Boolean, totalSelectedCount: Int)
    }
}
