// Stand-in for androidx.appcompat.app.AppCompatActivity (appcompat): a FragmentActivity whose support action bar is the framework action bar.
package androidx.appcompat.app

import android.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity

/**
 * setSupportActionBar makes the toolbar the framework action bar (Activity.setActionBar), which
 * needs a theme without a window action bar (a NoActionBar theme).
 */
open class AppCompatActivity : FragmentActivity() {
    /** The framework action bar: the toolbar's after setSupportActionBar, else the window's own, if any. */
    open val supportActionBar: ActionBar?
        get() = actionBar

    open fun setSupportActionBar(toolbar: Toolbar?) {
        setActionBar(toolbar)
    }
}
