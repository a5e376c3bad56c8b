// Stand-in for androidx.preference.DialogPreference (preference): a preference edited in a dialog that its fragment shows on click.
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Reads android:dialogTitle, android:dialogMessage, android:dialogLayout, android:positiveButtonText
 * and android:negativeButtonText. A click asks the fragment's onDisplayPreferenceDialog.
 */
public abstract class DialogPreference extends Preference {
    private static final int[] ATTRS = sortedAttrs(android.R.attr.dialogTitle, android.R.attr.dialogMessage,
            android.R.attr.dialogLayout, android.R.attr.positiveButtonText, android.R.attr.negativeButtonText);

    private CharSequence dialogTitle;
    private CharSequence dialogMessage;
    private int dialogLayoutResId;
    private CharSequence positiveButtonText;
    private CharSequence negativeButtonText;

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        dialogTitle = a.getText(index(ATTRS, android.R.attr.dialogTitle));
        dialogMessage = a.getText(index(ATTRS, android.R.attr.dialogMessage));
        dialogLayoutResId = a.getResourceId(index(ATTRS, android.R.attr.dialogLayout), 0);
        positiveButtonText = a.getText(index(ATTRS, android.R.attr.positiveButtonText));
        negativeButtonText = a.getText(index(ATTRS, android.R.attr.negativeButtonText));
        a.recycle();
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        // No default style, unlike the library's dialogPreferenceStyle.
        this(context, attrs, 0, 0);
    }

    /** The dialog title; the preference's title when none is set. */
    public CharSequence getDialogTitle() {
        // Read at each call, so a later setTitle shows; the library copies the title once, in the
        // constructor.
        return dialogTitle != null ? dialogTitle : getTitle();
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public CharSequence getDialogMessage() {
        return dialogMessage;
    }

    public void setDialogMessage(CharSequence dialogMessage) {
        this.dialogMessage = dialogMessage;
    }

    public int getDialogLayoutResource() {
        return dialogLayoutResId;
    }

    public void setDialogLayoutResource(int dialogLayoutResId) {
        this.dialogLayoutResId = dialogLayoutResId;
    }

    /** The positive button's text; "OK" when none is set. */
    public CharSequence getPositiveButtonText() {
        return positiveButtonText != null ? positiveButtonText : getContext().getText(android.R.string.ok);
    }

    /** The negative button's text; "Cancel" when none is set. */
    public CharSequence getNegativeButtonText() {
        return negativeButtonText != null ? negativeButtonText : getContext().getText(android.R.string.cancel);
    }
}
