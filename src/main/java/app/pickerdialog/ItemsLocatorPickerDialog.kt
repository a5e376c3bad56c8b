/*
 * Lets the user pick how an import finds its items: no items, XML nodes by an XPath expression, or
 * node contents by an XPath expression plus a splitter that is a NoOp, a character separator or a
 * case-insensitive regex. The constructor's locator fills the spinners and text fields, and the
 * spinner listeners show or hide the XPath and splitter inputs for each choice. show must run
 * before the button handlers can be attached. OK rebuilds a locator from the current views and
 * hands it, with the original, to the listener; Restore refills the fields and reports the
 * original twice.
 */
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
import app.logging.Logger
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import fr.weldavo.elverix.domain.converter.importer.profile.ContentSplitter
import fr.weldavo.elverix.domain.converter.importer.profile.ItemsLocator
import javax.xml.xpath.XPathFactory

/**
 * Receives the original locator, which prefills the views and is always reported back as the
 * previous value; theme is passed straight to AlertDialog.
 */
class ItemsLocatorPickerDialog(
    context: Context,
    theme: Int,
    private val itemsLocator: ItemsLocator?,
    private val listener: OnItemsLocatorPickedListener?,
) : AlertDialog(context, theme), DialogInterface.OnClickListener {

    /**
     * Held as a property because buildLocator and show read the views long after init has run.
     */
    private val binding = ItemLocatorBinding.inflate(LayoutInflater.from(context))

    init {
        setTitle(R.string.component_importItemLocatorPicker_title)

        // Null listeners here only make the three buttons exist once the dialog is shown; show
        // then gives them their real click handling.
        setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.ok), null, null)
        setButton(AlertDialog.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), null, null)
        setButton(
            AlertDialog.BUTTON_NEUTRAL,
            this.context.getString(R.string.component_importItemLocatorPicker_restore),
            null,
            null,
        )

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
        // Position 0 hides both input groups, 1 shows only the XPath field, and 2 shows the XPath
        // field and the splitter row; these positions match typeItems and the indexes used by
        // fillFields and buildLocator.
        binding.typeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        binding.xpathEditContainer.isVisible = false
                        binding.splitterFlow.isVisible = false
                        // Resetting the splitter spinner to position 0 without animation means a
                        // type other than contents never keeps a splitter choice hidden inside the
                        // collapsed row.
                        binding.splitterSpinner.setSelection(0, false)
                    }
                    1 -> {
                        binding.xpathEditContainer.isVisible = true
                        binding.splitterFlow.isVisible = false
                        binding.splitterSpinner.setSelection(0, false)
                    }
                    2 -> {
                        binding.xpathEditContainer.isVisible = true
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
        // Position 0 (NoOp) hides the separator field, while 1 and 2 show it and switch its hint
        // between a character prompt and a regex prompt; the positions match splitterItems,
        // fillFields and buildSplitter.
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

        // The fields start from the constructor's locator and keep their edits between shows.
        fillFields(itemsLocator)
    }

    /**
     * Maps a locator onto the views by the same positions buildLocator reads. A null locator only
     * resets the type spinner, so text already in the XPath and separator fields stays. For a
     * Token splitter only the regex's pattern text goes into the field, so its IGNORE_CASE option
     * is added again by buildSplitter.
     */
    private fun fillFields(locator: ItemsLocator?) {
        when (locator) {
            null -> binding.typeSpinner.setSelection(0)
            is ItemsLocator.Nodes -> {
                binding.typeSpinner.setSelection(1)
                binding.xpathEdit.setText(locator.xpath.expression)
            }
            is ItemsLocator.Contents -> {
                binding.typeSpinner.setSelection(2)
                binding.xpathEdit.setText(locator.xpath.expression)
                when (val splitter = locator.splitter) {
                    is ContentSplitter.NoOp -> binding.splitterSpinner.setSelection(0)
                    is ContentSplitter.Char -> {
                        binding.splitterSpinner.setSelection(1)
                        binding.splitterEdit.setText(splitter.separator)
                    }
                    is ContentSplitter.Token -> {
                        binding.splitterSpinner.setSelection(2)
                        binding.splitterEdit.setText(splitter.separator.pattern)
                    }
                }
            }
        }
    }

    /**
     * Reads only the inputs that belong to the selected type, so with type 1 any splitter input is
     * ignored; bad input surfaces as an exception from the helpers, which onConfirmClicked
     * catches.
     */
    private fun buildLocator(): ItemsLocator? {
        // Position 0 gives a null locator, meaning no items are read.
        return when (binding.typeSpinner.selectedItemPosition) {
            0 -> null
            1 -> ItemsLocator.Nodes(buildXpathDelegate())
            // The XPath argument is built first, so with both fields empty only the XPath field
            // gets an error mark and the splitter is never checked.
            2 -> ItemsLocator.Contents(buildXpathDelegate(), buildSplitter())
            else -> throw IllegalStateException("Unknown type spinner selection : ${binding.typeSpinner.selectedItemPosition}")
        }
    }

    private fun buildSplitter(): ContentSplitter {
        return when (binding.splitterSpinner.selectedItemPosition) {
            0 -> ContentSplitter.NoOp
            1 -> ContentSplitter.Char(buildSeparator())
            // Token splitters are case-insensitive, as ItemsLocatorAdapter reads them.
            2 -> ContentSplitter.Token(buildSeparator().toRegex(RegexOption.IGNORE_CASE))
            else -> throw IllegalStateException("Unknown splitter spinner selection : ${binding.splitterSpinner.selectedItemPosition}")
        }
    }

    /**
     * Marks the field and throws IllegalStateException through error() on null or empty text; any
     * other text, including spaces, is returned unchanged.
     */
    private fun buildSeparator(): String {
        if (binding.splitterEdit.text.isNullOrEmpty()) {
            binding.splitterEdit.error = context.getString(R.string.component_importItemLocatorPicker_error_splitterMustBeSet)
            error("Invalid splitter ${binding.splitterEdit.text}")
        }
        return binding.splitterEdit.text.toString()
    }

    private fun buildXpathDelegate(): XPathExpressionDelegate {
        if (binding.xpathEdit.text.isNullOrEmpty()) {
            binding.xpathEdit.error = context.getString(R.string.component_importItemLocatorPicker_error_xpathMustBeSet)
            error("Invalid xpath ${binding.xpathEdit.text}")
        }

        // The delegate compiles lazily, so the expression is compiled here to reject it at once.
        return try {
            // A throwaway XPath from the platform factory throws XPathExpressionException on bad
            // syntax, for example on //item[ , and the catch turns that into an
            // IllegalStateException after marking the field.
            XPathFactory.newInstance().newXPath().compile(binding.xpathEdit.text.toString())
            XPathExpressionDelegate(binding.xpathEdit.text.toString())
        } catch (ex: Exception) {
            binding.xpathEdit.error = context.getString(R.string.component_importItemLocatorPicker_error_xpathMustBeSet)
            throw IllegalStateException("Invalid xpath ${binding.xpathEdit.text}", ex)
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

    }

    /**
     * Each call attaches the three handlers again, so showing the same instance a second time
     * behaves the same way.
     */
    override fun show() {
        super.show()

        // Listeners set on the buttons directly replace AlertDialog's auto-dismiss, so invalid
        // input keeps the dialog open. getButton returns null before super.show().
        getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirmClicked(it) }
        getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { onRestoreClicked(it) }
        getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { onCancelClicked(it) }
    }

    /**
     * buildLocator runs as an argument before the listener is called, so the listener only
     * receives a fully built locator. On any exception the error is logged, dismiss is skipped and
     * the dialog stays open with the field error set by the helper. With a null listener the safe
     * call skips buildLocator as well, so the dialog closes without validating.
     */
    private fun onConfirmClicked(view: View) {
        try {
            listener?.onLocatorPicked(itemsLocator, buildLocator())
            dismiss()
        } catch (ex: Exception) {
            Logger.error("Couldn't build ItemsLocator", ex)
        }
    }

    private fun onRestoreClicked(view: View) {
        // Reports the constructor's locator as both previous and picked, discarding edits.
        fillFields(itemsLocator)
        listener?.onLocatorPicked(itemsLocator, itemsLocator)
        dismiss()
    }

    /**
     * cancel notifies any cancel listener and closes the dialog without calling the pick listener.
     */
    private fun onCancelClicked(view: View) {
        cancel()
    }

    /**
     * previous is always the constructor's locator, and picked is null when the user chose no
     * items.
     */
    interface OnItemsLocatorPickedListener {
        fun onLocatorPicked(previous: ItemsLocator?, picked: ItemsLocator?)
    }
}
