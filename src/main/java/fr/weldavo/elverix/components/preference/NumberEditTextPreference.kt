package fr.weldavo.elverix.components.preference

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import androidx.preference.EditTextPreference

/**
 * EditTextPreference with a numeric keyboard whose summary is formatted with the current text.
 */
class NumberEditTextPreference(
    context: Context,
    attrs: AttributeSet? = null,
) : EditTextPreference(context, attrs) {
    private val fallbackSummary: String?

    init {
        val a =
            context.obtainStyledAttributes(
                attrs,
                intArrayOf(android.R.attr.defaultValue),
                0,
                0,
            )

        // The default value, if any; a default that is not a String gives null.
        fallbackSummary =
            if (a.hasValue(0)) {
                onGetDefaultValue(a, 0) as? String
            } else {
                null
            }

        a.recycle()

        setOnBindEditTextListener { editText: EditText ->
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }
    }

    override fun getSummary(): CharSequence? =
        super
            .getSummary()
            ?.let {
                try {
                    String.format(
                        it.toString(),
                        text,
                    )
                } catch (e: Exception) {
                    // Any formatting failure shows the fallback, which may itself be null.
                    fallbackSummary
                }
            }

    /**
     * Null, empty or whitespace-only input is rejected and not saved. Other text goes to the
     * change listener, if any.
     */
    override fun callChangeListener(newValue: Any?): Boolean = !((newValue as? String).isNullOrBlank()) && super.callChangeListener(newValue)
}
