/*
 * Stores an integer delay as a dialog preference, persisting it on every change and showing it in
 * a formatted summary. The delay setter is the single write path: it persists the value and calls
 * notifyChanged so the summary is rebuilt. Instance state carries the delay in a SavedDelay parcel
 * only when the preference is not persistent.
 */
package fr.weldavo.elverix.components.preference

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import androidx.preference.DialogPreference
import androidx.preference.Preference
import fr.weldavo.elverix.R

class DelayPreference : DialogPreference {
    /**
     * Every assignment, including the one in onSetInitialValue, writes the value back to storage.
     */
    var delay: Int = DEFAULT_INCREMENT_IN_MS
        set(value) {
            field = value
            persistInt(value)
            notifyChanged()
        }

    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : super(context, attrs) {
        setDialogLayoutResource(R.layout.component_pref_number)
    }

    override fun getSummary(): CharSequence? =
        super
            .getSummary()
            ?.let {
                // The summary text is used as a format pattern with delay × 100. For example,
                // delay 10 gives 1000. A null summary stays null.
                String.format(
                    it.toString(),
                    delay * 100,
                )
            }

    override fun onGetDefaultValue(
        a: TypedArray,
        index: Int,
    ): Any? = a.getInteger(index, DEFAULT_INCREMENT_IN_MS)

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The base class receives its own state with the SavedDelay wrapper removed, and only then
        // is the delay restored.
        super.onRestoreInstanceState(if (state is SavedDelay) state.superState else state)
        if (state is SavedDelay) {
            delay = state.delay
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // A persistent preference keeps its value in storage, so the base state is enough.
        if (isPersistent) {
            return superState
        }

        return SavedDelay(superState).apply {
            delay = this@DelayPreference.delay
        }
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // The persisted int is used if it exists. Otherwise the default is used, and a null
        // default falls back to 10.
        delay = getPersistedInt(defaultValue as Int? ?: DEFAULT_INCREMENT_IN_MS)
    }

    private class SavedDelay : Preference.BaseSavedState {
        var delay: Int = 0

        constructor(source: Parcel) : super(source) {
            // The delay is read after the base fields, matching the order writeToParcel uses.
            delay = source.readInt()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            super.writeToParcel(dest, flags)
            dest.writeInt(delay)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedDelay> =
                object : Parcelable.Creator<SavedDelay> {
                    override fun createFromParcel(parcel: Parcel): SavedDelay = SavedDelay(parcel)

                    override fun newArray(size: Int): Array<SavedDelay?> = arrayOfNulls(size)
                }
        }
    }

    companion object {
        private const val DEFAULT_INCREMENT_IN_MS = 10
    }
}
