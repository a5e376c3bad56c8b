// Stand-in for androidx.fragment.app.FragmentStatePagerAdapter (fragment): a PagerAdapter whose pages are fragments, removed when their page goes away.
package androidx.fragment.app

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pages come from [getItem] and are added to the ViewPager (which needs an id) through the
 * fragment manager; a destroyed page's fragment is removed. The current page's fragment is
 * marked user-visible with its menu shown; the others are not (for either behavior).
 */
@Suppress("DEPRECATION")
abstract class FragmentStatePagerAdapter(private val fragmentManager: FragmentManager, @Suppress("UNUSED_PARAMETER") behavior: Int) : PagerAdapter() {
    private var currentTransaction: FragmentTransaction? = null
    private val fragments = ArrayList<Fragment?>()
    private var currentPrimaryItem: Fragment? = null

    constructor(fm: FragmentManager) : this(fm, BEHAVIOR_SET_USER_VISIBLE_HINT)

    /** The fragment for the page at [position]. */
    abstract fun getItem(position: Int): Fragment

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        fragments.getOrNull(position)?.let { return it }
        check(container.id != View.NO_ID) { "ViewPager with adapter $this requires a view id" }
        val fragment = getItem(position)
        while (fragments.size <= position) fragments.add(null)
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        fragments[position] = fragment
        transaction().add(container.id, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        // No state is saved for the removed page, so getItem builds it afresh, unlike androidx,
        // which restores the page's saved state.
        if (position < fragments.size) fragments[position] = null
        transaction().remove(fragment)
        if (fragment === currentPrimaryItem) currentPrimaryItem = null
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val fragment = obj as Fragment
        if (fragment === currentPrimaryItem) return
        currentPrimaryItem?.let {
            it.setMenuVisibility(false)
            it.userVisibleHint = false
        }
        fragment.setMenuVisibility(true)
        fragment.userVisibleHint = true
        currentPrimaryItem = fragment
    }

    override fun finishUpdate(container: ViewGroup) {
        currentTransaction?.commitNowAllowingStateLoss()
        currentTransaction = null
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as Fragment).view === view

    private fun transaction(): FragmentTransaction =
        currentTransaction ?: fragmentManager.beginTransaction().also { currentTransaction = it }

    companion object {
        const val BEHAVIOR_SET_USER_VISIBLE_HINT = 0
        const val BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT = 1
    }
}
