/*
 * Lets the user pick location providers with two toggles, one for the legacy provider and one for
 * Google's fused provider. Each combination of the two maps to a ProviderType: both, either one,
 * or none. The toggles start from the type given to the constructor, and a details text always
 * describes the current combination. On OK, the listener gets that type and the "do not ask again"
 * check; the check and its reset text can be hidden. The toggle states are saved to and restored
 * from the instance state under two keys. The toggle listeners are attached only in show, so code
 * that sets the toggles before show calls updateDetailsText itself.
 */
package app.pickerdialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.settings.ProviderType

/**
 * Dialog used to select the type of provider to use.
 */
class LocationProviderPickerDialog(
    context: Context, theme: Int, type: ProviderType, private var listener: OnProviderSelectedListener?, hideDoNotAskAgain: Boolean = false
) : AlertDialog(context, theme), DialogInterface.OnClickListener {

    /**
     * Defines a callback called when a provider type has been selected.
     */
    interface OnProviderSelectedListener {
        /**
         * Called when a provider type has been selected.
         *
         * @param type
         * A provider type has been selected. This is the type of provider to use.
         * @param doNotAskAgain
         * The user asked to never be asked this question again.
         */
        fun onProviderSelected(type: ProviderType, doNotAskAgain: Boolean)
    }

    /**
     * Root of the inflated layout; all the views below are looked up inside it.
     */
    private val contentView: ViewGroup

    private val legacyProviderToggle: ToggleButton
    private val googleProviderToggle: ToggleButton
    private val detailsText: TextView
    private val doNotAskAgainCheck: CheckBox
    private val doNotAskAgainResetText: TextView

    init {
        // The button labels use the dialog's own themed context, while the layout is inflated from
        // the constructor's context.
        val dialogContext = getContext()
        setTitle(R.string.component_locationProviderPicker_title)

        setButton(
            BUTTON_POSITIVE, dialogContext.getString(R.string.ok), this
        )
        setButton(
            BUTTON_NEGATIVE, dialogContext.getString(R.string.cancel), this
        )

        // Build layout
        val themeInflater = LayoutInflater.from(context)
        // Inflated with no parent and not attached; the cast throws if the layout root is not a
        // ViewGroup.
        contentView = themeInflater.inflate(R.layout.component_picker_provider_type, null, false) as ViewGroup
        setView(contentView)
        // Each lookup uses !!, so a view id missing from the layout throws here.
        legacyProviderToggle = contentView.findViewById(R.id.legacyProviderButton)!!
        googleProviderToggle = contentView.findViewById(R.id.googleFusedProviderButton)!!
        detailsText = contentView.findViewById(R.id.detailsText)!!
        doNotAskAgainCheck = contentView.findViewById(R.id.doNotAskAgainCheck)!!
        doNotAskAgainResetText = contentView.findViewById(R.id.doNotAskAgainResetText)!!

        // BOTH checks both toggles, and NONE checks neither, leaving both as the layout sets them.
        if (type == ProviderType.LOCATION_MANAGER || type == ProviderType.BOTH) {
            legacyProviderToggle.setChecked(true)
        }

        if (type == ProviderType.GOOGLE_CLIENT || type == ProviderType.BOTH) {
            googleProviderToggle.setChecked(true)
        }

        // The check and its reset text are hidden together, but onClick still reads the hidden
        // check's state.
        if (hideDoNotAskAgain) {
            doNotAskAgainCheck.setVisibility(View.GONE)
            doNotAskAgainResetText.setVisibility(View.GONE)
        }

        // Needed here because the toggle listeners do not exist until show.
        updateDetailsText()
    }

    /**
     * The when covers all four ProviderType values, so every combination has a text.
     */
    private fun updateDetailsText() {
        detailsText.setText(
            when (selectedProviderType()) {
                ProviderType.LOCATION_MANAGER -> R.string.component_locationProviderPicker_details_legacy
                ProviderType.GOOGLE_CLIENT -> R.string.component_locationProviderPicker_details_google
                ProviderType.BOTH -> R.string.component_locationProviderPicker_details_both
                ProviderType.NONE -> R.string.component_locationProviderPicker_details_none
            }
        )
    }

    /**
     * The two toggles decode as: both on gives BOTH, only Google gives GOOGLE_CLIENT, only legacy
     * gives LOCATION_MANAGER, and neither gives NONE.
     */
    private fun selectedProviderType(): ProviderType {
        if (legacyProviderToggle.isChecked() && googleProviderToggle.isChecked()) {
            return ProviderType.BOTH
        } else if (!legacyProviderToggle.isChecked() && googleProviderToggle.isChecked()) {
            return ProviderType.GOOGLE_CLIENT
        } else if (legacyProviderToggle.isChecked() && !googleProviderToggle.isChecked()) {
            return ProviderType.LOCATION_MANAGER
        }
        return ProviderType.NONE
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            BUTTON_NEGATIVE -> {
                cancel()
            }
            // With no listener, OK does nothing besides the dismiss added in show.
            BUTTON_POSITIVE -> listener?.onProviderSelected(selectedProviderType(), doNotAskAgainCheck.isChecked())
        }
    }

    /**
     * A missing key reads as false. The text is refreshed explicitly because the toggle listeners
     * may not be attached yet.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        legacyProviderToggle.setChecked(savedInstanceState.getBoolean(KEY_PROVIDER_LEGACY_CHECKED))
        googleProviderToggle.setChecked(savedInstanceState.getBoolean(KEY_PROVIDER_GOOGLE_CHECKED))
        updateDetailsText()
    }

    /**
     * Adds the two toggle states to the bundle the base dialog builds.
     */
    override fun onSaveInstanceState(): Bundle {
        val savedInstanceState = super.onSaveInstanceState()
        savedInstanceState.putBoolean(KEY_PROVIDER_LEGACY_CHECKED, legacyProviderToggle.isChecked())
        savedInstanceState.putBoolean(KEY_PROVIDER_GOOGLE_CHECKED, googleProviderToggle.isChecked())
        return savedInstanceState
    }

    override fun show() {
        super.show()
        // The positive button's handler can be replaced only after super.show() has created it; it
        // reports the result, then dismisses.
        getButton(BUTTON_POSITIVE).setOnClickListener { v ->
            onClick(this, BUTTON_POSITIVE)
            dismiss()
        }

        // The listeners are set on each show and replace any set before, so repeated shows do not
        // stack them.
        legacyProviderToggle.setOnCheckedChangeListener { _, _ -> updateDetailsText() }
        googleProviderToggle.setOnCheckedChangeListener { _, _ -> updateDetailsText() }
    }

    companion object {
        /**
         * Keys for the toggle states, used only by onSaveInstanceState and onRestoreInstanceState.
         */
        private const val KEY_PROVIDER_LEGACY_CHECKED = "provider_legacy_checked"
        private const val KEY_PROVIDER_GOOGLE_CHECKED = "provider_google_checked"
    }
}
