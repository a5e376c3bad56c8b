/*
 * Binds search results into rows of a selectable list. Each row gets an icon chosen by the entry's
 * type, an action button, both text lines with the current query emphasized, and, when a location
 * is known, the distance from that location to the entry in the configured unit system. The caller
 * sets query, location and itemClickListener. Setting location rebinds every row, while a new
 * query only appears when rows are next bound. onBindViewHolder casts the holder and hands off to
 * bindItem, which lets the base adapter bind first.
 */
package fr.weldavo.elverix.ui.searchpoint

import android.content.Context
import android.graphics.Typeface
import android.location.Location
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.digidemic.unitof.UnitOf
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import recycler.SelectableAdapter
import search.SearchEntry
import app.util.Distances
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.domain.search.SearchEntryType
import fr.weldavo.elverix.extensions.DimensionUtils
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.setIconSize

class SearchPointAdapter(
        context: Context,
        private val unitSystem: UnitSystem)
    : SelectableAdapter(context) {

    /**
     * Term emphasized in both text lines by highlight; assigning it redraws nothing by itself.
     */
    var query: String = ""

    /**
     * The three icons are built once and shared by every row instead of being created on each
     * bind.
     */
    private val addressIcon = IconDrawable(context, FontAwesomeIcons.fa_map_marker).colorRes(R.color.legendOnBackground)
    private val historyIcon = IconDrawable(context, FontAwesomeIcons.fa_clock_o).colorRes(R.color.legendOnBackground)
    private val actionIcon = IconDrawable(context, FontAwesomeIcons.fa_level_up).colorRes(R.color.legendOnBackground)

    /**
     * Reference point for the distance column; null hides that column, and any change rebinds the
     * whole list so every distance is recomputed.
     */
    var location: Location? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var itemClickListener: OnItemClickListener? = null

    /**
     * Only the first case-insensitive occurrence of term counts. Text before it is tinted with the
     * legend color and the match is bold, while text after it keeps the view's style. For example
     * "Big Oak Road" with term "oak" gives start 4, so "Big " is tinted and characters 4 to 7 are
     * bold.
     */
    private fun highlight(text: String, term: String): SpannableString {
        val spannableString = SpannableString(text)
        val start = text.indexOf(term, ignoreCase = true)
        if (start == -1) {
            // Nothing to highlight
            return spannableString
        }

        val highlightTextSpan = ForegroundColorSpan(
            ResourcesCompat.getColor(context.resources, R.color.legendOnBackground, null))
        spannableString.setSpan(highlightTextSpan, 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val highlightTypefaceSpan = StyleSpan(Typeface.BOLD)
        spannableString.setSpan(highlightTypefaceSpan, start, start + term.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        return spannableString
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    /**
     * The listener gets the row's itemView and the position captured when the row was bound; the
     * clicked view passed in is not forwarded.
     */
    private fun handleItemClick(adapter: SearchPointAdapter, holder: ViewHolder, position: Int, view: View) {
        adapter.itemClickListener?.onItemClick(holder.itemView, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val itemView = inflater.inflate(R.layout.search_point_item, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(
            parent: View)
        : RecyclerView.ViewHolder(parent) {
        /**
         * Each lookup is forced non-null, so a layout lacking any of these ids throws when the
         * holder is created.
         */
        val iconView: ImageView = parent.findViewById(R.id.iconView)!!
        val actionImage: ImageView = parent.findViewById(R.id.actionImage)!!
        val distanceText: TextView = parent.findViewById(R.id.distanceText)!!
        val addressText: TextView = parent.findViewById(R.id.addressText)!!
        val extraText: TextView = parent.findViewById(R.id.extraText)!!

        init {
            actionImage.setIconSize(DimensionUtils.pxToDp(16))
        }
    }

    fun bindItem(holder: ViewHolder,
                 position: Int) {
        // Lets SelectableAdapter apply its own binding before the row contents are filled in.
        super.onBindViewHolder(holder, position)

        // Every item must be a SearchEntry; anything else throws ClassCastException here.
        val searchEntry = getItem(position) as SearchEntry

        // Used as an expression, so the when must cover every SearchEntryType, and a new type
        // needs its own icon branch.
        val icon = when (searchEntry.type) {
            SearchEntryType.ADDRESS -> addressIcon
            SearchEntryType.HISTORY -> historyIcon
        }
        holder.iconView.setImageDrawable(icon)

        holder.actionImage.setImageDrawable(actionIcon)
        holder.actionImage.setOnClickListener { view ->
            handleItemClick(
                adapter = this,
                holder = holder,
                position = position,
                view = view
            )
        }

        // Both branches set the distance visibility because holders are recycled: a row last bound
        // with a distance has to be hidden again when location is null.
        location?.let {
            val distanceMeters = Distances.distanceMeters(
                latitude1 = it.latitude,
                longitude1 = it.longitude,
                latitude2 = searchEntry.latitude,
                longitude2 = searchEntry.longitude
            )
            holder.distanceText.visibility = View.VISIBLE
            // The metre value is wrapped as a length so formatDistance can render it in the chosen
            // unitSystem.
            val distanceQuantity = UnitOf.Length().fromMeters(distanceMeters.toDouble())
            holder.distanceText.text = distanceQuantity.formatDistance(
                context = context,
                unitSystem = unitSystem
            )
        } ?: run {
            holder.distanceText.visibility = View.GONE
        }

        // Both lines are rebuilt on each bind, with the query highlighted separately in each.
        holder.addressText.text = highlight(text = searchEntry.line1, term = query)
        holder.extraText.text = highlight(text = searchEntry.line2, term = query)

    }

    /**
     * onCreateViewHolder only ever returns this adapter's ViewHolder, so the cast holds for rows
     * it created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return bindItem(
            holder = holder as ViewHolder,
            position = position
        )
    }
}
