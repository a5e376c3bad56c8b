// Stand-in for androidx.preference.PreferenceCategory (preference): a titled, not clickable group of preferences.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public class PreferenceCategory extends PreferenceGroup {
    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelectable(false);
    }

    public PreferenceCategory(Context context) {
        this(context, null);
    }
}
