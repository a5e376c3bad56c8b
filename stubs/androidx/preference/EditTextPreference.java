// Stand-in for androidx.preference.EditTextPreference (preference): a String edited in a dialog with an EditText.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPreference extends DialogPreference {
    private String text;
    private OnBindEditTextListener onBindEditTextListener;

    public EditTextPreference(Context context, AttributeSet attrs) {
        // Unlike the library, no editTextPreferenceStyle default style is applied.
        super(context, attrs);
    }

    public EditTextPreference(Context context) {
        this(context, null);
    }

    public String getText() {
        return text;
    }

    /** Stores the text and redraws; it does not ask the change listener. */
    public void setText(String text) {
        this.text = text;
        persistString(text);
        notifyChanged();
    }

    /** Called with the dialog's EditText each time the dialog is built (input type, selection...). */
    public void setOnBindEditTextListener(OnBindEditTextListener listener) {
        onBindEditTextListener = listener;
    }

    OnBindEditTextListener getOnBindEditTextListener() {
        return onBindEditTextListener;
    }

    @Override
    public boolean shouldDisableDependents() {
        return TextUtils.isEmpty(text) || super.shouldDisableDependents();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setText(getPersistedString((String) defaultValue));
    }

    public interface OnBindEditTextListener {
        void onBindEditText(EditText editText);
    }
}
