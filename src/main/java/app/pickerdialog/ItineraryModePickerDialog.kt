/*
 * Builds and immediately shows a single-choice list of the selectable itinerary modes, each row
 * labelled with the mode's long title and a tinted start icon. createDialog pre-checks the row
 * equal to the current mode, and a tap passes the mode at that index to the callback and dismisses
 * the dialog. The private BaseAdapter supplies the rows and reuses recycled views through a holder
 * kept in the view's tag.
 */
package app.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.ItineraryMode

object ItineraryModePickerDialog {

    fun createDialog(
        context: Context,
        mode: ItineraryMode?,
        onItineraryModeSetListener: (ItineraryMode) -> Unit,
    ): AlertDialog {

        val adapter = ItineraryModeAdapter(context)
        // indexOfFirst gives -1 for a null mode or for one absent from the list, and a checked
        // index of -1 leaves every row unchecked.
        val index = adapter.modes.indexOfFirst { it == mode }
        // show() both displays the dialog and returns it, so callers get a dialog that is already
        // visible.
        return AlertDialog
            .Builder(context)
            .setTitle(R.string.component_itineraryModePicker_title)
            .setSingleChoiceItems(adapter, index) { dialog, which ->
                onModeSelected(onItineraryModeSetListener, dialog, which)
            }
            .show()
    }

    private fun onModeSelected(
        listener: (ItineraryMode) -> Unit,
        dialog: DialogInterface,
        which: Int,
    ) {
        // which indexes a fresh ItineraryMode.getSelectableModes(). This assumes it has the same
        // order as the adapter's modes.
        listener.invoke(ItineraryMode.getSelectableModes()[which])
        dialog.dismiss()
    }

    private class ItineraryModeAdapter(
        private val context: Context,
    ) : BaseAdapter() {

        class ViewHolder(root: View) {
            val root: View = root
            /**
             * android.R.id.text1 is the CheckedTextView inside simple_list_item_single_choice,
             * which draws the radio check.
             */
            val label: CheckedTextView = root.findViewById(android.R.id.text1)!!
        }

        private val inflater: LayoutInflater = LayoutInflater.from(context)
        val modes = ItineraryMode.getSelectableModes()
        /**
         * 24dp and 12dp converted to pixels for the screen density, for example 48 and 24 px at a
         * density of 2.0.
         */
        private val iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.resources.displayMetrics).toInt()
        private val iconPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        private val tintColor = ResourcesCompat.getColor(context.resources, R.color.primaryColor, context.theme)

        override fun getCount(): Int = modes.size

        override fun getItem(position: Int): ItineraryMode {
            return modes[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A row is inflated only when no recycled view is passed; a recycled row carries its
            // ViewHolder in tag, so findViewById runs once per inflated row.
            val viewHolder: ViewHolder = if (convertView == null) {
                val view = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false)
                val viewHolder = ViewHolder(view)
                view.tag = viewHolder
                viewHolder
            } else {
                convertView.tag as ViewHolder
            }
            val mode = getItem(position)
            viewHolder.label.text = context.getString(mode.longTitle)
            viewHolder.label.compoundDrawablePadding = iconPadding

            // setCompoundDrawablesRelative draws with the drawable's own bounds, which is why
            // setBounds sizes it to iconSize; a null drawable leaves the row without an icon.
            viewHolder.label.setCompoundDrawablesRelative(
                ResourcesCompat
                    .getDrawable(context.resources, mode.drawableRes, context.theme)
                    ?.also {
                        it.setBounds(0, 0, iconSize, iconSize)
                        it.setTint(tintColor)
                    },
                null,
                null,
                null,
            )

            return viewHolder.root
        }
    }
}
