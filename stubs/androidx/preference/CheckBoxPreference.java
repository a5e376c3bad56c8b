// Stand-in for androidx.preference.CheckBoxPreference (preference): a TwoStatePreference shown with a checkbox.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxPreference extends TwoStatePreference {
    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context) {
        this(context, null);
    }

    @Override
    CompoundButton createWidget(Context context) {
        return new CheckBox(context);
    }
}
