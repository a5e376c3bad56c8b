/*
 * A BaseAdapter that lists profile sources, each with a format icon and a name. Custom sources
 * also show their file name. The adapter keeps its own list, which setItems replaces as a whole
 * before telling observers the data changed. indexOfItem maps a source back to its position.
 * getView recycles a row by reading the Holder stored in the view's tag, and each call writes that
 * tag again so a fresh view can be reused next time.
 */
package fr.weldavo.elverix.ui.imports

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import app.databinding.SpinnerItemBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.ConverterFormat
import fr.weldavo.elverix.domain.converter.importer.ProfileSource
import fr.weldavo.elverix.domain.converter.importer.profile.Profile

class SelectProfileAdapter(private val context: Context) : BaseAdapter() {
    class Holder(val binding : SpinnerItemBinding)

    /**
     * setItems is the only thing that changes this list.
     */
    private val items: MutableList<ProfileSource> = mutableListOf()

    // Binding

    private fun bindProfile(profile: Profile, holder: Holder) {
        when (profile.type) {
            ConverterFormat.GPX -> holder.binding.iconImage.setImageResource(R.drawable.icon_profile_gpx)
            ConverterFormat.KML -> holder.binding.iconImage.setImageResource(R.drawable.icon_profile_kml)
        }
        holder.binding.titleText.setText(profile.name)
    }

    // Adapter

    override fun getItem(position: Int): ProfileSource {
        // A position outside 0 until getCount() throws IndexOutOfBoundsException.
        return items[position]
    }

    fun indexOfItem(item: ProfileSource): Int {
        // The lookup uses equals, and returns -1 when the source is not in the list.
        return items.indexOf(item)
    }

    fun setItems(values: List<ProfileSource>) {
        items.clear()
        items.addAll(values)
        // The notify call makes attached views rebind against the new list.
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // BaseAdapter's default getDropDownView calls getView, so drop-down rows look like the
        // closed view.
        return super.getDropDownView(position, convertView, parent)
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, so ids do not follow a source when setItems reorders the
        // list.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: Holder
        if (convertView == null) {
            val binding = SpinnerItemBinding.inflate(LayoutInflater.from(context), parent, false)
            holder = Holder(binding)
        }
        else {
            // The tag was written at the end of an earlier getView call for this view.
            holder = convertView.tag as Holder
        }

        when (val source = items[position]) {
            is ProfileSource.BuiltIn -> {
                bindProfile(source.profile, holder)
                // The subtitle's visibility is set on both branches, because a recycled view may
                // carry the other branch's setting.
                holder.binding.subtitleText.visibility = View.GONE
            }
            is ProfileSource.Custom -> {
                bindProfile(source.profile, holder)
                holder.binding.subtitleText.text = source.file?.name
                holder.binding.subtitleText.visibility = View.VISIBLE
            }
        }

        val result = holder.binding.rootView
        // The holder is stored on every call, so a newly inflated view can be recycled later.
        result.tag = holder

        return result
    }
}
