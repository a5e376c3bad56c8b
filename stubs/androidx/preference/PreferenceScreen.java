// Stand-in for androidx.preference.PreferenceScreen (preference): the root of a preference hierarchy (a nested one is shown inline, like a category).
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;

public final class PreferenceScreen extends PreferenceGroup {
    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
