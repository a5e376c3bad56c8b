/*
 * Lists the four Google Map types as single-choice rows. Each position maps to a
 * GoogleMap.MAP_TYPE constant and is labelled from the string array entry at the same position, so
 * the two orders must match.
 */
package fr.weldavo.elverix.ui.simulation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import fr.weldavo.elverix.R

class MapTypeAdapter(private val context: Context) : BaseAdapter() {

	// Map type values, in the order of R.array.prefs_general_mapType_entries
	private val items: Array<Int> = arrayOf(
			GoogleMap.MAP_TYPE_NORMAL,
			GoogleMap.MAP_TYPE_SATELLITE,
			GoogleMap.MAP_TYPE_TERRAIN,
			GoogleMap.MAP_TYPE_HYBRID
	)

	override fun getItem(position: Int): Int {
		return items[position]
	}

	/**
	 * Converts a map type to its position, for example MAP_TYPE_TERRAIN gives 2. A value not in
	 * items gives -1, which callers must handle.
	 */
	fun indexOfItem(item: Int): Int {
		return items.indexOf(item)
	}

	override fun getCount(): Int {
		return items.size
	}

	override fun getItemId(position: Int): Long {
		return position.toLong()
	}

	/**
	 * Rows are reused through convertView, and the holder is made once per inflated view and kept
	 * in its tag. The label array is fetched on each call and read by position, so it needs at
	 * least four entries.
	 */
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		var view = convertView
		if (view == null) {
			val layoutInflater = LayoutInflater.from(context)
			view = layoutInflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false)
			val holder = Holder(view)
			view.tag = holder
		}

		val holder = view.tag as Holder
		holder.label.text = context.resources.getStringArray(R.array.prefs_general_mapType_entries)[position]

		return view!!
	}

	private inner class Holder(parent: View) {

		val label: TextView

		init {
			label = parent.findViewById<TextView>(android.R.id.text1)!!
			parent.tag = this
		}
	}
}
