// Stand-in for androidx.preference.Preference (preference): one setting (key, title, summary, icon) persisted in the default SharedPreferences.
package androidx.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.AbsSavedState;

import java.util.Arrays;

/**
 * Attributes are read from the android namespace: key, title, summary, icon, defaultValue,
 * enabled, selectable, persistent, dependency. The preference persists once it is attached to a
 * {@link PreferenceManager} (when its screen is given to a {@link PreferenceFragmentCompat}); the
 * initial value is dispatched then, if a value is stored or a default is given.
 */
public class Preference {
    private static final int[] ATTRS = sortedAttrs(android.R.attr.key, android.R.attr.title,
            android.R.attr.summary, android.R.attr.icon, android.R.attr.defaultValue, android.R.attr.enabled,
            android.R.attr.selectable, android.R.attr.persistent, android.R.attr.dependency);

    private final Context context;
    private PreferenceManager preferenceManager;
    PreferenceGroup parent;
    private String key;
    private CharSequence title;
    private CharSequence summary;
    private Drawable icon;
    private Intent intent;
    private String dependency;
    private Object defaultValue;
    private boolean visible = true;
    private boolean enabled = true;
    private boolean selectable = true;
    private boolean persistent = true;
    private SummaryProvider summaryProvider;
    private OnPreferenceClickListener clickListener;
    private OnPreferenceChangeListener changeListener;

    public Preference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, defStyleRes);
        key = a.getString(index(ATTRS, android.R.attr.key));
        title = a.getText(index(ATTRS, android.R.attr.title));
        summary = a.getText(index(ATTRS, android.R.attr.summary));
        icon = a.getDrawable(index(ATTRS, android.R.attr.icon));
        enabled = a.getBoolean(index(ATTRS, android.R.attr.enabled), true);
        selectable = a.getBoolean(index(ATTRS, android.R.attr.selectable), true);
        persistent = a.getBoolean(index(ATTRS, android.R.attr.persistent), true);
        dependency = a.getString(index(ATTRS, android.R.attr.dependency));
        int defaultIndex = index(ATTRS, android.R.attr.defaultValue);
        if (a.hasValue(defaultIndex)) {
            defaultValue = onGetDefaultValue(a, defaultIndex);
        }
        a.recycle();
    }

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Preference(Context context, AttributeSet attrs) {
        // No default style, unlike the library's preferenceStyle.
        this(context, attrs, 0);
    }

    public Preference(Context context) {
        this(context, null);
    }

    public Context getContext() {
        return context;
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    /** The manager's SharedPreferences; null until the preference is attached to a screen. */
    public SharedPreferences getSharedPreferences() {
        return preferenceManager != null ? preferenceManager.getSharedPreferences() : null;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean hasKey() {
        return !TextUtils.isEmpty(key);
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        notifyChanged();
    }

    public void setTitle(int titleResId) {
        setTitle(context.getText(titleResId));
    }

    /** The summary provider's text when one is set, else the summary. */
    @SuppressWarnings("unchecked")
    public CharSequence getSummary() {
        return summaryProvider != null ? summaryProvider.provideSummary(this) : summary;
    }

    public void setSummary(CharSequence summary) {
        // Allowed while a summary provider is set, which then hides it; the library throws
        // IllegalStateException.
        this.summary = summary;
        notifyChanged();
    }

    public void setSummary(int summaryResId) {
        setSummary(context.getText(summaryResId));
    }

    public final SummaryProvider getSummaryProvider() {
        return summaryProvider;
    }

    public final void setSummaryProvider(SummaryProvider summaryProvider) {
        this.summaryProvider = summaryProvider;
        notifyChanged();
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        notifyChanged();
    }

    public void setIcon(int iconResId) {
        setIcon(context.getDrawable(iconResId));
    }

    /** The intent started on a click nobody handled (an {@code <intent>} child in the XML). */
    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getDependency() {
        return dependency;
    }

    /** This preference is disabled while the preference with this key disables its dependents. */
    public void setDependency(String dependencyKey) {
        dependency = dependencyKey;
        notifyChanged();
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged();
    }

    /** False when disabled itself, by its group, or by its dependency. */
    public boolean isEnabled() {
        if (!enabled || (parent != null && !parent.isEnabled())) {
            return false;
        }
        Preference depends = dependency != null && preferenceManager != null
                ? preferenceManager.findPreference(dependency) : null;
        // A dependency key matching no preference counts as met; the library throws
        // IllegalStateException when such a preference is attached.
        return depends == null || depends == this || !depends.shouldDisableDependents();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyChanged();
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public OnPreferenceClickListener getOnPreferenceClickListener() {
        return clickListener;
    }

    public void setOnPreferenceClickListener(OnPreferenceClickListener listener) {
        clickListener = listener;
    }

    public OnPreferenceChangeListener getOnPreferenceChangeListener() {
        return changeListener;
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        changeListener = listener;
    }

    /** Asks the change listener (if any) whether newValue may be stored. */
    public boolean callChangeListener(Object newValue) {
        return changeListener == null || changeListener.onPreferenceChange(this, newValue);
    }

    /** True when preferences depending on this one must be disabled. */
    public boolean shouldDisableDependents() {
        return !isEnabled();
    }

    /** Called on a click before the listeners; subclasses change their value here. */
    protected void onClick() {
    }

    /** Reads the android:defaultValue attribute at index; the result is passed to onSetInitialValue. */
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    /**
     * Called when the preference is attached, if a value is stored or a default value exists;
     * subclasses read the stored value with getPersisted*(defaultValue).
     */
    protected void onSetInitialValue(Object defaultValue) {
    }

    /** Redraws the preference (and the rest of its screen) if it is shown. */
    protected void notifyChanged() {
        if (preferenceManager != null && preferenceManager.onHierarchyChanged != null) {
            preferenceManager.onHierarchyChanged.run();
        }
    }

    protected boolean shouldPersist() {
        return preferenceManager != null && persistent && hasKey();
    }

    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putString(key, value).apply();
        return true;
    }

    protected String getPersistedString(String defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getString(key, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistInt(int value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putInt(key, value).apply();
        return true;
    }

    protected int getPersistedInt(int defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getInt(key, defaultReturnValue) : defaultReturnValue;
    }

    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }
        getSharedPreferences().edit().putBoolean(key, value).apply();
        return true;
    }

    protected boolean getPersistedBoolean(boolean defaultReturnValue) {
        return shouldPersist() ? getSharedPreferences().getBoolean(key, defaultReturnValue) : defaultReturnValue;
    }

    /** State kept by the fragment across recreation; EMPTY_STATE for none. */
    protected Parcelable onSaveInstanceState() {
        return AbsSavedState.EMPTY_STATE;
    }

    /**
     * Takes any state; the library's base throws IllegalArgumentException for anything but
     * EMPTY_STATE or null.
     */
    protected void onRestoreInstanceState(Parcelable state) {
    }

    /** Click from the screen: onClick, the click listener, the fragment, then a dialog or the intent. */
    void performClick() {
        if (!isEnabled() || !isSelectable()) {
            return;
        }
        onClick();
        if (clickListener != null && clickListener.onPreferenceClick(this)) {
            return;
        }
        PreferenceFragmentCompat fragment = preferenceManager != null ? preferenceManager.fragment : null;
        if (fragment != null && fragment.onPreferenceTreeClick(this)) {
            return;
        }
        // Reached only if the listeners decline; the library's DialogPreference opens its dialog
        // in onClick, before they run.
        if (this instanceof DialogPreference) {
            if (fragment != null) {
                fragment.onDisplayPreferenceDialog(this);
            }
            return;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    void attach(PreferenceManager manager) {
        preferenceManager = manager;
        if ((shouldPersist() && getSharedPreferences().contains(key)) || defaultValue != null) {
            // Gets the default value even when one is stored; the library passes null then.
            onSetInitialValue(defaultValue);
        }
    }

    void saveHierarchyState(Bundle container) {
        if (hasKey()) {
            // A subclass skipping super.onSaveInstanceState goes unnoticed; the library throws
            // IllegalStateException.
            Parcelable state = onSaveInstanceState();
            if (state != null && state != AbsSavedState.EMPTY_STATE) {
                container.putParcelable(key, state);
            }
        }
    }

    void restoreHierarchyState(Bundle container) {
        if (hasKey() && container.containsKey(key)) {
            container.setClassLoader(getClass().getClassLoader());
            onRestoreInstanceState(container.getParcelable(key));
        }
    }

    static int[] sortedAttrs(int... attrs) {
        int[] sorted = attrs.clone();
        Arrays.sort(sorted);
        return sorted;
    }

    static int index(int[] sortedAttrs, int attr) {
        return Arrays.binarySearch(sortedAttrs, attr);
    }

    public interface OnPreferenceClickListener {
        /** True when the click is handled. */
        boolean onPreferenceClick(Preference preference);
    }

    public interface OnPreferenceChangeListener {
        /** True to store newValue. */
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    public interface SummaryProvider<T extends Preference> {
        CharSequence provideSummary(T preference);
    }

    /** Base for the state a subclass saves in onSaveInstanceState. */
    public static class BaseSavedState extends AbsSavedState {
        public static final Parcelable.Creator<BaseSavedState> CREATOR = new Parcelable.Creator<BaseSavedState>() {
            @Override
            public BaseSavedState createFromParcel(Parcel in) {
                return new BaseSavedState(in);
            }

            @Override
            public BaseSavedState[] newArray(int size) {
                return new BaseSavedState[size];
            }
        };

        public BaseSavedState(Parcel source) {
            super(source);
        }

        public BaseSavedState(Parcelable superState) {
            super(superState);
        }
    }
}
