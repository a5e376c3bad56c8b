// Stand-in for androidx.preference.PreferenceFragmentCompat (preference): a Fragment showing a preference screen from XML as a scrolling column of rows.
package androidx.preference

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Each visible preference is a row (icon, title, summary, a switch or checkbox for two-state
 * ones); a group shows its title, then its children. A row click runs onClick (a two-state
 * preference toggles), the click listener, [onPreferenceTreeClick], then for a DialogPreference
 * [onDisplayPreferenceDialog], else the preference's intent. Any change redraws the rows.
 */
@Suppress("DEPRECATION")
abstract class PreferenceFragmentCompat : Fragment() {
    private var manager: PreferenceManager? = null
    private var rowsView: LinearLayout? = null
    private var rows: List<Row> = emptyList()

    val preferenceManager: PreferenceManager
        get() = manager ?: throw IllegalStateException("PreferenceFragmentCompat $this is not created yet")

    var preferenceScreen: PreferenceScreen?
        get() = manager?.preferenceScreen
        set(screen) {
            // A null screen is ignored here and the current screen stays; the library's
            // PreferenceManager.setPreferences accepts null and drops the current screen.
            if (screen == null || screen === manager?.preferenceScreen) return
            preferenceManager.preferenceScreen = screen
            screen.attach(preferenceManager)
            bindRows()
        }

    /** Called from onCreate: load the preferences here (setPreferencesFromResource). */
    abstract fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager = PreferenceManager(requireContext()).also {
            it.fragment = this
            it.onHierarchyChanged = Runnable { bindRows() }
        }
        onCreatePreferences(savedInstanceState, arguments?.getString(ARG_PREFERENCE_ROOT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        rowsView = column
        rows = emptyList()
        bindRows()
        // Rows are plain views in a LinearLayout inside a ScrollView and are rebuilt by bindRows,
        // where the library shows them in a RecyclerView.
        return ScrollView(context).apply {
            isFillViewport = true
            addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.getBundle(PREFERENCES_STATE)?.let { preferenceScreen?.restoreHierarchyState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        preferenceScreen?.let { screen -> outState.putBundle(PREFERENCES_STATE, Bundle().also { screen.saveHierarchyState(it) }) }
    }

    override fun onDestroyView() {
        rowsView = null
        rows = emptyList()
        super.onDestroyView()
    }

    /** Inflates the XML; with a rootKey, the nested PreferenceScreen with that key becomes the screen. */
    fun setPreferencesFromResource(preferencesResId: Int, rootKey: String?) {
        val inflated = PreferenceInflater.inflate(requireContext(), preferencesResId)
        val root: PreferenceScreen = if (rootKey == null) inflated else {
            inflated.findPreference<Preference>(rootKey) as? PreferenceScreen
                ?: throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
        }
        preferenceScreen = root
    }

    /** Inflates the XML and appends its preferences to the current screen. */
    fun addPreferencesFromResource(preferencesResId: Int) {
        val inflated = PreferenceInflater.inflate(requireContext(), preferencesResId)
        val screen = preferenceScreen
        if (screen == null) {
            preferenceScreen = inflated
        } else {
            while (inflated.preferenceCount > 0) screen.addPreference(inflated.getPreference(0))
        }
    }

    fun <T : Preference> findPreference(key: CharSequence): T? = manager?.preferenceScreen?.findPreference(key)

    /** A click no listener handled; true when handled here. */
    open fun onPreferenceTreeClick(preference: Preference): Boolean = false

    /**
     * Asks the activity (an [OnPreferenceDisplayDialogCallback]) first; otherwise shows the dialog
     * for a ListPreference or an EditTextPreference.
     */
    open fun onDisplayPreferenceDialog(preference: Preference) {
        // Only the activity is asked here; the library first asks the fragment from
        // getCallbackFragment() and enclosing fragments before the activity.
        if ((activity as? OnPreferenceDisplayDialogCallback)?.onPreferenceDisplayDialog(this, preference) == true) return
        val fragments = FragmentManager(fragmentManager)
        if (fragments.findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) return
        // Only EditTextPreference and ListPreference get a dialog here; the library also shows one
        // for MultiSelectListPreference.
        val dialog = when (preference) {
            is EditTextPreference -> EditTextPreferenceDialogFragmentCompat.newInstance(preference.key)
            is ListPreference -> ListPreferenceDialogFragmentCompat.newInstance(preference.key)
            else -> throw IllegalArgumentException(
                "Cannot display dialog for an unknown Preference type: ${preference.javaClass.simpleName}." +
                    " Make sure to implement onPreferenceDisplayDialog() to handle displaying a custom dialog for this Preference.",
            )
        }
        dialog.setTargetFragment(this, 0)
        dialog.show(fragments, DIALOG_FRAGMENT_TAG)
    }

    private fun bindRows() {
        val column = rowsView ?: return
        val shown = ArrayList<Preference>()
        preferenceScreen?.let { collect(it, shown) }
        if (shown != rows.map { it.preference }) {
            column.removeAllViews()
            rows = shown.map { createRow(column.context, it) }
            rows.forEach { column.addView(it.view) }
        }
        rows.forEach { it.bind() }
    }

    private fun collect(group: PreferenceGroup, into: MutableList<Preference>) {
        for (i in 0 until group.preferenceCount) {
            val preference = group.getPreference(i)
            if (!preference.isVisible) continue
            into.add(preference)
            // Every visible group's children are listed inline, nested PreferenceScreens included;
            // the library shows a nested screen as a single row and lists its children on a screen
            // of their own.
            if (preference is PreferenceGroup) collect(preference, into)
        }
    }

    private fun createRow(context: Context, preference: Preference): Row {
        val density = context.resources.displayMetrics.density
        fun dp(value: Int) = (value * density).toInt()
        val title = TextView(context)
        if (preference is PreferenceGroup) {
            title.setTextAppearance(android.R.style.TextAppearance_Material_Body2)
            themeColor(context, android.R.attr.colorAccent)?.let { title.setTextColor(it) }
            title.setPadding(dp(16), dp(16), dp(16), dp(8))
            return Row(preference, title, title, null, null, null)
        }
        title.setTextAppearance(android.R.style.TextAppearance_Material_Subhead)
        val summary = TextView(context)
        summary.setTextAppearance(android.R.style.TextAppearance_Material_Body1)
        themeColor(context, android.R.attr.textColorSecondary)?.let { summary.setTextColor(it) }
        val texts = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(summary)
        }
        val icon = ImageView(context)
        val widget = (preference as? TwoStatePreference)?.createWidget(context)?.apply {
            isClickable = false
            isFocusable = false
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = dp(56)
            setPadding(dp(16), dp(8), dp(16), dp(8))
            addView(icon, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = dp(16) })
            addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            widget?.let { addView(it) }
            val background = TypedValue()
            if (context.theme.resolveAttribute(android.R.attr.selectableItemBackground, background, true) && background.resourceId != 0) {
                setBackgroundResource(background.resourceId)
            }
            setOnClickListener { preference.performClick() }
        }
        return Row(preference, row, title, summary, icon, widget)
    }

    private fun themeColor(context: Context, attr: Int) = context.obtainStyledAttributes(intArrayOf(attr)).run {
        getColorStateList(0).also { recycle() }
    }

    private class Row(
        val preference: Preference,
        val view: View,
        val title: TextView,
        val summary: TextView?,
        val icon: ImageView?,
        val widget: CompoundButton?,
    ) {
        fun bind() {
            title.text = preference.title
            title.visibility = if (preference.title.isNullOrEmpty()) View.GONE else View.VISIBLE
            summary?.let {
                val text = preference.summary
                it.text = text
                it.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            icon?.let {
                it.setImageDrawable(preference.icon)
                it.visibility = if (preference.icon == null) View.GONE else View.VISIBLE
            }
            widget?.isChecked = (preference as TwoStatePreference).isChecked
            val enabled = preference.isEnabled
            listOfNotNull(view, title, summary, icon, widget).forEach { it.isEnabled = enabled }
            view.isClickable = enabled && preference.isSelectable
        }
    }

    /** Implemented by the activity to show the dialog of a preference itself. */
    interface OnPreferenceDisplayDialogCallback {
        /** True when the dialog is shown. */
        fun onPreferenceDisplayDialog(caller: PreferenceFragmentCompat, pref: Preference): Boolean
    }

    companion object {
        /** The argument naming the nested PreferenceScreen to show as the root. */
        const val ARG_PREFERENCE_ROOT = "androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"
        private const val DIALOG_FRAGMENT_TAG = "androidx.preference.PreferenceFragment.DIALOG"
        private const val PREFERENCES_STATE = "android:preferences"
    }
}
