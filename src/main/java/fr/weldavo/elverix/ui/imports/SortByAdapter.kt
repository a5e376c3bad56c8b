/*
 * A BaseAdapter that offers every ImportProfilesOrder value as a single-choice row with a
 * localized label. Position i maps to the i-th enum constant. Rows use the platform layout
 * simple_list_item_single_choice, and the Holder stores itself in the view's tag so getView can
 * reuse it.
 */
package fr.weldavo.elverix.ui.imports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import fr.weldavo.elverix.R

class SortByAdapter(private val context: Context) : BaseAdapter() {
    class Holder(convertView: View) {
        val root: View = convertView
        /**
         * The `!!` makes this throw if the inflated view has no view with id text1.
         */
        val textView: TextView = convertView.findViewById<TextView>(android.R.id.text1)!!

        init {
            // getView reads this tag back to reuse the holder when a view is recycled.
            convertView.tag = this
        }
    }

    /**
     * values() returns the constants in declaration order, which fixes the row order and the
     * position-to-order mapping.
     */
    private val orders = ImportProfilesOrder.values().toList()

    override fun getItem(position: Int): ImportProfilesOrder {
        return orders[position]
    }

    override fun getCount(): Int {
        return orders.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: Holder
        if (convertView == null) {
            val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false)
            holder = Holder(view)
        }
        else {
            holder = convertView.tag as Holder
        }

        val order = orders[position]

        // Only the label text changes per row. The checked state comes from the list that hosts
        // this adapter.
        when (order) {
            ImportProfilesOrder.LOWEST_PRIORITY_FIRST -> holder.textView.setText(R.string.importProfiles_sortDialog_lowest_priority_first)
            ImportProfilesOrder.HIGHEST_PRIORITY_FIRST -> holder.textView.setText(R.string.importProfiles_sortDialog_highest_priority_first)
            ImportProfilesOrder.ALPHANUMERIC -> holder.textView.setText(R.string.importProfiles_sortDialog_alphanumeric)
        }

        return holder.root
    }
}
