package app.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import app.databinding.ItemLocatorBinding
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator

/**
 * Picker dialog for an ItemsLocator: a type spinner, with an XPath field and a splitter shown only
 * for the types that use them.
 */
class ItemsLocatorPickerDialog(
    context: Context,
    theme: Int,
    private val itemsLocator: ItemsLocator?,
    private val listener: OnItemsLocatorPickedListener?,
) : AlertDialog(context, theme), DialogInterface.OnClickListener {

    init {
        setTitle(R.string.component_importItemLocatorPicker_title)

        // With a null listener, AlertDialog's own handler dismisses the dialog on any of these
        // three buttons.
        setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.ok), null, null)
        setButton(AlertDialog.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), null, null)
        setButton(
            AlertDialog.BUTTON_NEUTRAL,
            this.context.getString(R.string.component_importItemLocatorPicker_restore),
            null,
            null,
        )


        val binding = ItemLocatorBinding.inflate(LayoutInflater.from(context))
        setView(binding.root)

        // Setup type spinner
        val typeItems = listOf(
            context.getString(R.string.component_importItemLocatorPicker_type_items_nothing),
            context.getString(R.string.component_importItemLocatorPicker_type_items_nodes),
            context.getString(R.string.component_importItemLocatorPicker_type_items_contents),
        )
        binding.typeSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            typeItems,
        )
        // Positions follow the order of typeItems: 0 nothing, 1 nodes, 2 contents. Reordering that
        // list means renumbering this when.
        binding.typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        binding.xpathEditContainer.isVisible = false
                        binding.splitterFlow.isVisible = false
                        // Only the contents type uses a splitter, so it goes back to the first
                        // (noop) entry whenever it is hidden. That way a stale choice is never
                        // kept. False skips the selection animation.
                        binding.splitterSpinner.setSelection(0, false)
                    }
                    1 -> {
                        binding.xpathEditContainer.isVisible = true
                        binding.splitterFlow.isVisible = false
                        binding.splitterSpinner.setSelection(0, false)
                    }
                    2 -> {
                        binding.xpathEditContainer.isVisible = true
                        // The splitter selection is left as it was, so switching back to contents
                        // keeps the user's earlier choice.
                        binding.splitterFlow.isVisible = true
                    }
                }
            }
        }

        // Setup splitter spinner
        val splitterItems = listOf(
            context.getString(R.string.component_importItemLocatorPicker_splitter_items_noop),
            context.getString(R.string.component_importItemLocatorPicker_splitter_items_char),
            context.getString(R.string.component_importItemLocatorPicker_splitter_items_token),
        )
        binding.splitterSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            splitterItems,
        )
        // Positions follow splitterItems: 0 noop hides the text field, 1 char and 2 token show it
        // with a matching hint.
        binding.splitterSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        binding.splitterEditContainer.isVisible = false
                    }
                    1 -> {
                        binding.splitterEditContainer.isVisible = true
                        binding.splitterEditContainer.setHint(R.string.component_importItemLocatorPicker_splitter_char_hint)
                    }
                    2 -> {
                        binding.splitterEditContainer.isVisible = true
                        binding.splitterEditContainer.setHint(R.string.component_importItemLocatorPicker_splitter_Regex_hint)
                    }
                }
            }
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

    }

    interface OnItemsLocatorPickedListener
}
