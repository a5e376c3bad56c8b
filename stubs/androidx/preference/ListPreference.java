// Stand-in for androidx.preference.ListPreference (preference): one value chosen from a list in a dialog, persisted as a String.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

/** Reads android:entries and android:entryValues; a "%s" in the summary shows the chosen entry. */
public class ListPreference extends DialogPreference {
    private static final int[] ATTRS = sortedAttrs(android.R.attr.entries, android.R.attr.entryValues);

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private String value;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        entries = a.getTextArray(index(ATTRS, android.R.attr.entries));
        entryValues = a.getTextArray(index(ATTRS, android.R.attr.entryValues));
        a.recycle();
    }

    public ListPreference(Context context) {
        this(context, null);
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntries(int entriesResId) {
        setEntries(getContext().getResources().getTextArray(entriesResId));
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void setEntryValues(int entryValuesResId) {
        setEntryValues(getContext().getResources().getTextArray(entryValuesResId));
    }

    public String getValue() {
        return value;
    }

    /** Stores the value and redraws; it does not ask the change listener. */
    public void setValue(String value) {
        // AndroidX persists and redraws only when the value changes or on the first set; this stub
        // does both on every call.
        this.value = value;
        persistString(value);
        notifyChanged();
    }

    public void setValueIndex(int index) {
        if (entryValues != null) {
            setValue(entryValues[index].toString());
        }
    }

    /** The entry shown for the current value, or null. */
    public CharSequence getEntry() {
        int index = findIndexOfValue(value);
        // A value past the last entry gives null here; AndroidX throws
        // ArrayIndexOutOfBoundsException.
        return index >= 0 && entries != null && index < entries.length ? entries[index] : null;
    }

    public int findIndexOfValue(String value) {
        if (value != null && entryValues != null) {
            for (int i = entryValues.length - 1; i >= 0; i--) {
                if (TextUtils.equals(entryValues[i], value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public CharSequence getSummary() {
        CharSequence summary = super.getSummary();
        if (getSummaryProvider() != null || summary == null) {
            return summary;
        }
        String pattern = summary.toString();
        // AndroidX formats every non-null summary; here one without "%s" or "%1$s" is returned as
        // is, so "50%%" stays "50%%", not "50%".
        if (!pattern.contains("%s") && !pattern.contains("%1$s")) {
            return summary;
        }
        CharSequence entry = getEntry();
        return String.format(pattern, entry != null ? entry : "");
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedString((String) defaultValue));
    }
}
