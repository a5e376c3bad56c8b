// Stand-in for androidx.fragment.app.FragmentTransaction (fragment): a view of a framework android.app.FragmentTransaction.
package androidx.fragment.app

@Suppress("DEPRECATION")
class FragmentTransaction internal constructor(private val transaction: android.app.FragmentTransaction) {
    fun add(containerViewId: Int, fragment: Fragment): FragmentTransaction = apply { transaction.add(containerViewId, fragment) }

    fun add(containerViewId: Int, fragment: Fragment, tag: String?): FragmentTransaction =
        apply { transaction.add(containerViewId, fragment, tag) }

    /** Adds a fragment without a view container (a headless or dialog fragment). */
    fun add(fragment: Fragment, tag: String?): FragmentTransaction = apply { transaction.add(fragment, tag) }

    fun replace(containerViewId: Int, fragment: Fragment): FragmentTransaction = apply { transaction.replace(containerViewId, fragment) }

    fun replace(containerViewId: Int, fragment: Fragment, tag: String?): FragmentTransaction =
        apply { transaction.replace(containerViewId, fragment, tag) }

    fun remove(fragment: Fragment): FragmentTransaction = apply { transaction.remove(fragment) }

    fun commit(): Int = transaction.commit()

    fun commitAllowingStateLoss(): Int = transaction.commitAllowingStateLoss()

    fun commitNow() = transaction.commitNow()

    fun commitNowAllowingStateLoss() = transaction.commitNowAllowingStateLoss()
}
