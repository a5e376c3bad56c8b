// Stand-in for androidx.fragment.app.FragmentActivity (fragment): a ComponentActivity whose supportFragmentManager wraps the framework fragment manager.
package androidx.fragment.app

import androidx.activity.ComponentActivity

open class FragmentActivity : ComponentActivity() {
    private var supportManager: FragmentManager? = null

    /** The activity's framework fragment manager, seen through the androidx API. */
    val supportFragmentManager: FragmentManager
        get() = supportManager ?: @Suppress("DEPRECATION") FragmentManager(fragmentManager).also { supportManager = it }
}
