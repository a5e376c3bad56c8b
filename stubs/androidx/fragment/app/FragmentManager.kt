// Stand-in for androidx.fragment.app.FragmentManager (fragment): a view of a framework android.app.FragmentManager.
package androidx.fragment.app

@Suppress("DEPRECATION")
class FragmentManager internal constructor(private val manager: android.app.FragmentManager) {
    fun beginTransaction(): FragmentTransaction = FragmentTransaction(manager.beginTransaction())

    /** Fragments that are not androidx fragments are not found. */
    fun findFragmentById(id: Int): Fragment? = manager.findFragmentById(id) as? Fragment

    fun findFragmentByTag(tag: String?): Fragment? = manager.findFragmentByTag(tag) as? Fragment

    fun executePendingTransactions(): Boolean = manager.executePendingTransactions()
}
