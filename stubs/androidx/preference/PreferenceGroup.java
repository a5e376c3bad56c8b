// Stand-in for androidx.preference.PreferenceGroup (preference): a preference holding child preferences, in XML order.
package androidx.preference;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceGroup extends Preference {
    private final List<Preference> preferences = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public int getPreferenceCount() {
        return preferences.size();
    }

    public Preference getPreference(int index) {
        return preferences.get(index);
    }

    /** Adds the preference at the end; once the group is attached, the child gets its initial value. */
    public boolean addPreference(Preference preference) {
        // Adding a child that is already in this group removes it and adds it again, which moves
        // it to the end; the library returns true and leaves it where it is.
        if (preference.parent != null) {
            preference.parent.removePreference(preference);
        }
        preferences.add(preference);
        preference.parent = this;
        if (getPreferenceManager() != null) {
            preference.attach(getPreferenceManager());
        }
        notifyChanged();
        return true;
    }

    public boolean removePreference(Preference preference) {
        boolean removed = preferences.remove(preference);
        if (removed) {
            preference.parent = null;
            notifyChanged();
        }
        return removed;
    }

    public void removeAll() {
        for (Preference preference : preferences) {
            preference.parent = null;
        }
        preferences.clear();
        notifyChanged();
    }

    /** This group's or a descendant's preference with this key, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        // A null key matches the first preference without a key, this group included, where the
        // library throws IllegalArgumentException.
        if (TextUtils.equals(getKey(), key)) {
            return (T) this;
        }
        for (Preference preference : preferences) {
            if (TextUtils.equals(preference.getKey(), key)) {
                return (T) preference;
            }
            if (preference instanceof PreferenceGroup) {
                Preference found = ((PreferenceGroup) preference).findPreference(key);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    @Override
    void attach(PreferenceManager manager) {
        super.attach(manager);
        for (Preference preference : preferences) {
            preference.attach(manager);
        }
    }

    @Override
    void saveHierarchyState(Bundle container) {
        super.saveHierarchyState(container);
        for (Preference preference : preferences) {
            preference.saveHierarchyState(container);
        }
    }

    @Override
    void restoreHierarchyState(Bundle container) {
        super.restoreHierarchyState(container);
        for (Preference preference : preferences) {
            preference.restoreHierarchyState(container);
        }
    }
}
