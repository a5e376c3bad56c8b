// Stand-in for androidx.preference.TwoStatePreference (preference): a checked/unchecked preference persisted as a boolean; a click toggles it.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/** Reads android:summaryOn, android:summaryOff and android:disableDependentsState besides the Preference attributes. */
public abstract class TwoStatePreference extends Preference {
    private static final int[] ATTRS = sortedAttrs(android.R.attr.summaryOn, android.R.attr.summaryOff,
            android.R.attr.disableDependentsState);

    private boolean checked;
    private CharSequence summaryOn;
    private CharSequence summaryOff;
    private boolean disableDependentsState;

    public TwoStatePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        summaryOn = a.getText(index(ATTRS, android.R.attr.summaryOn));
        summaryOff = a.getText(index(ATTRS, android.R.attr.summaryOff));
        disableDependentsState = a.getBoolean(index(ATTRS, android.R.attr.disableDependentsState), false);
        a.recycle();
    }

    public TwoStatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public TwoStatePreference(Context context) {
        this(context, null);
    }

    public boolean isChecked() {
        return checked;
    }

    /** Stores the state and redraws; it does not ask the change listener. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        persistBoolean(checked);
        notifyChanged();
    }

    public CharSequence getSummaryOn() {
        return summaryOn;
    }

    public void setSummaryOn(CharSequence summary) {
        summaryOn = summary;
        notifyChanged();
    }

    public CharSequence getSummaryOff() {
        return summaryOff;
    }

    public void setSummaryOff(CharSequence summary) {
        summaryOff = summary;
        notifyChanged();
    }

    public boolean getDisableDependentsState() {
        return disableDependentsState;
    }

    public void setDisableDependentsState(boolean disableDependentsState) {
        this.disableDependentsState = disableDependentsState;
    }

    /** summaryOn or summaryOff for the current state when set, else the summary. */
    @Override
    public CharSequence getSummary() {
        if (getSummaryProvider() == null) {
            if (checked && summaryOn != null) {
                return summaryOn;
            }
            if (!checked && summaryOff != null) {
                return summaryOff;
            }
        }
        return super.getSummary();
    }

    /** Dependents are disabled while unchecked (checked with android:disableDependentsState). */
    @Override
    public boolean shouldDisableDependents() {
        return (disableDependentsState ? checked : !checked) || super.shouldDisableDependents();
    }

    @Override
    protected void onClick() {
        boolean newValue = !checked;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setChecked(getPersistedBoolean(defaultValue instanceof Boolean ? (Boolean) defaultValue : false));
    }

    /** The widget shown at the end of the row. */
    CompoundButton createWidget(Context context) {
        return new Switch(context);
    }
}
