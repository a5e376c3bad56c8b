// Stand-in for androidx.preference.PreferenceManager (preference): the default SharedPreferences (the framework's) behind a fragment's preferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

/** One per PreferenceFragmentCompat; its preferences persist in the default SharedPreferences. */
public class PreferenceManager {
    private final Context context;
    private SharedPreferences sharedPreferences;
    PreferenceScreen preferenceScreen;
    PreferenceFragmentCompat fragment;
    Runnable onHierarchyChanged;

    PreferenceManager(Context context) {
        this.context = context;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getDefaultSharedPreferences(context);
        }
        return sharedPreferences;
    }

    Preference findPreference(CharSequence key) {
        return preferenceScreen != null ? preferenceScreen.findPreference(key) : null;
    }
}
