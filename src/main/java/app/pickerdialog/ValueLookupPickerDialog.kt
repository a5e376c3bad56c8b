/*
 * Lets the user define how an import reads a value: not at all, from the current content, or from
 * a node selected by XPath, optionally narrowed by a regex and a group number. The extractor
 * spinner and the regex checkbox toggle which inputs are visible, and show(lookup) fills the views
 * from the given lookup before attaching the button handlers. OK rebuilds a ValueLookup from the
 * views and reports it with the constructor's lookup; Restore reports the constructor's lookup
 * twice. The transform built here is Noop in every case.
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
import app.databinding.ValueLookupBinding
import app.logging.Logger
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.xml.XPathExpressionDelegate
import fr.weldavo.elverix.domain.converter.importer.profile.ContentLocator
import fr.weldavo.elverix.domain.converter.importer.profile.Extractor
import fr.weldavo.elverix.domain.converter.importer.profile.Transform
import fr.weldavo.elverix.domain.converter.importer.profile.ValueLookup
import kotlin.math.max

/**
 * The constructor's lookup is only reported back as the original value; the views are filled from
 * the lookup passed to show.
 */
class ValueLookupPickerDialog(
    context: Context,
    theme: Int,
    private val lookup: ValueLookup?,
    private val listener: OnValueLookupPickedListener?,
) : AlertDialog(context, theme), DialogInterface.OnClickListener {

    private val binding = ValueLookupBinding.inflate(LayoutInflater.from(context))

    init {
        setTitle(R.string.component_importValueLookupPicker_title)

        setButton(AlertDialog.BUTTON_POSITIVE, this.context.getString(R.string.ok), null, null)
        setButton(AlertDialog.BUTTON_NEGATIVE, this.context.getString(R.string.cancel), null, null)
        setButton(
            AlertDialog.BUTTON_NEUTRAL,
            this.context.getString(R.string.component_importItemLocatorPicker_restore),
            null,
            null,
        )

        setView(binding.root)


        // Setup extractor spinner
        val items = listOf(
            context.getString(R.string.component_importValueLookupPicker_extractor_items_nothing),
            context.getString(R.string.component_importValueLookupPicker_extractor_items_current),
            context.getString(R.string.component_importValueLookupPicker_extractor_items_xpath),
        )
        binding.extractorSpinner.adapter = ArrayAdapter(
            context,
            android.R.layout.simple_spinner_dropdown_item,
            items,
        )
        // Position 0 hides every input, 1 hides only the XPath field, and 2 shows it. For 1 and 2
        // the regex inputs follow the checkbox, so changing the source keeps the regex choice.
        // Positions match items and buildLookup.
        binding.extractorSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> {
                        binding.xpathEditContainer.isVisible = false
                        binding.andFlow.isVisible = false
                        binding.regexEditContainer.isVisible = false
                        binding.regexGroupFlow.isVisible = false
                    }
                    1 -> {
                        binding.xpathEditContainer.isVisible = false
                        binding.andFlow.isVisible = true
                        binding.regexEditContainer.isVisible = binding.andRegexCheckbox.isChecked
                        binding.regexGroupFlow.isVisible = binding.andRegexCheckbox.isChecked
                    }

                    2 -> {
                        binding.xpathEditContainer.isVisible = true
                        binding.andFlow.isVisible = true
                        binding.regexEditContainer.isVisible = binding.andRegexCheckbox.isChecked
                        binding.regexGroupFlow.isVisible = binding.andRegexCheckbox.isChecked
                    }
                }
            }
        }

        // Setup and regex checkbox
        binding.andRegexCheckbox.setOnCheckedChangeListener { _, isChecked ->
            binding.regexEditContainer.isVisible = isChecked
            binding.regexGroupFlow.isVisible = isChecked
        }
    }

    /**
     * For position 2 the XPath delegate is built before the extractor, so an empty XPath throws
     * before the regex is checked.
     */
    private fun buildLookup(): ValueLookup? {
        return when (binding.extractorSpinner.selectedItemPosition) {
            0 -> null
            1 -> buildLookup(ContentLocator.Current)
            2 -> buildLookup(ContentLocator.Node(buildXpathDelegate()))
            else -> throw IllegalStateException("Unknown extractor spinner selection : ${binding.extractorSpinner.selectedItemPosition}")
        }
    }

    /**
     * Positions 1 and 2 share this path; with the checkbox on and an empty regex, buildExtractor
     * throws before the lookup is built.
     */
    private fun buildLookup(contentSelector: ContentLocator): ValueLookup {
        return ValueLookup(contentSelector, buildExtractor(), buildTransform())
    }

    private fun buildExtractor(): Extractor {
        return if (binding.andRegexCheckbox.isChecked) {
            // Marks the regex field and throws IllegalStateException through error() on empty
            // text.
            if (binding.regexEdit.text.isNullOrEmpty()) {
                binding.regexEdit.error = context.getString(R.string.component_importValueLookupPicker_error_regexMustBeSet)
                error("Invalid regex ${binding.regexEdit.text}")
            }

            // The group text falls back to 0 when it is not an integer and is clamped at 0, so 3
            // gives group 3 while abc, an empty field or -2 all give group 0. A malformed pattern
            // makes the Regex constructor throw without marking the field.
            Extractor.Match(
                Regex(binding.regexEdit.text.toString()),
                max(0, binding.regexGroupEdit.text.toString().toIntOrNull() ?: 0),
            )
        } else {
            Extractor.Raw
        }
    }

    private fun buildTransform(): Transform {
        return Transform.Noop
    }

    /**
     * Only empty text is checked here; the catch marks the field for whatever the delegate
     * constructor throws.
     */
    private fun buildXpathDelegate(): XPathExpressionDelegate {
        if (binding.xpathEdit.text.isNullOrEmpty()) {
            binding.xpathEdit.error = context.getString(R.string.component_importValueLookupPicker_error_xpathMustBeSet)
            error("Invalid xpath ${binding.xpathEdit.text}")
        }

        return try {
            XPathExpressionDelegate(binding.xpathEdit.text.toString())
        } catch (ex: Exception) {
            binding.xpathEdit.error = context.getString(R.string.component_importValueLookupPicker_error_xpathMustBeSet)
            throw IllegalStateException("Invalid xpath ${binding.xpathEdit.text}", ex)
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {

    }


    /**
     * Overloads the inherited show(), which neither fills the views nor attaches the button
     * handlers. Views are filled after super.show(), and parts the lookup does not set keep the
     * text they already held: a null lookup leaves the XPath field as it was, and a null extractor
     * leaves the checkbox and regex fields untouched.
     */
    fun show(lookup: ValueLookup?) {
        super.show()

        when (val selector = lookup?.locator) {
            null -> binding.extractorSpinner.setSelection(0)
            is ContentLocator.Current -> binding.extractorSpinner.setSelection(1)
            is ContentLocator.Node -> {
                binding.extractorSpinner.setSelection(2)
                binding.xpathEdit.setText(selector.xpath.expression)
            }
        }

        when (val extractor = lookup?.extractor) {
            null -> Unit
            is Extractor.Raw -> {
                binding.andRegexCheckbox.isChecked = false
            }

            is Extractor.Match -> {
                binding.andRegexCheckbox.isChecked = true
                binding.regexEdit.setText(extractor.pattern.pattern)
                binding.regexGroupEdit.setText(extractor.group.toString())
            }
        }


        // Attached after super.show() because getButton has no button before it; these listeners
        // replace auto-dismiss, so a failed build keeps the dialog open.
        getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onConfirmClicked(it) }
        getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener { onRestoreClicked(it) }
        getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { onCancelClicked(it) }
    }

    /**
     * A build failure is logged and the dialog stays open. With a null listener the safe call
     * skips buildLookup, so the dialog closes without validating.
     */
    private fun onConfirmClicked(view: View) {
        try {
            listener?.onValueLookupPicked(lookup, buildLookup())
            dismiss()
        } catch (ex: Exception) {
            Logger.fatal("Couldn't build ItemsLocator", ex)
        }
    }

    /**
     * No views are refilled here; the next show(lookup) sets them.
     */
    private fun onRestoreClicked(view: View) {
        listener?.onValueLookupPicked(lookup, lookup)
        dismiss()
    }

    private fun onCancelClicked(view: View) {
        cancel()
    }

    /**
     * original is always the constructor's lookup, and updated is null when the extractor spinner
     * is on its first position.
     */
    interface OnValueLookupPickedListener {
        fun onValueLookupPicked(original: ValueLookup?, updated: ValueLookup?)
    }
}
