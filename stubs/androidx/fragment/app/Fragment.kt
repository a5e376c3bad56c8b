// Stand-in for androidx.fragment.app.Fragment (fragment): a framework android.app.Fragment with a lifecycle, a view lifecycle and a view model store.
package androidx.fragment.app

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras

/**
 * Lifecycle events are sent when a subclass calls super in onCreate, onStart, onResume (after the
 * framework work), onPause, onStop and onDestroy (before it); the framework makes those super
 * calls mandatory. The view lifecycle runs from the view's creation to onDestroyView. The view
 * model store is cleared in onDestroy, configuration change or not (a recreated activity creates
 * new fragment instances).
 */
@Suppress("DEPRECATION")
open class Fragment : android.app.Fragment(), LifecycleOwner, ViewModelStoreOwner {
    private var lifecycleRegistry = LifecycleRegistry(this)
    private var store: ViewModelStore? = null
    private var viewOwner: ViewLifecycleOwner? = null

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    override val viewModelStore: ViewModelStore
        get() = store ?: ViewModelStore().also { store = it }

    /** The fragment's arguments, under DEFAULT_ARGS_KEY. */
    open val defaultViewModelCreationExtras: CreationExtras
        get() = MutableCreationExtras().apply {
            // Only the arguments go in, unlike androidx, which also adds the application and the
            // saved-state and store owners.
            arguments?.let { set(DEFAULT_ARGS_KEY, it) }
        }

    /** The lifecycle of the fragment's current view; only while [getView] is not null. */
    val viewLifecycleOwner: LifecycleOwner
        get() {
            viewOwner?.let { return it }
            checkNotNull(view) { "Can't access the Fragment View's LifecycleOwner for $this when getView() is null i.e., before onCreateView() or after onDestroyView()" }
            return ViewLifecycleOwner().also { owner ->
                viewOwner = owner
                owner.registry.currentState = lifecycleRegistry.currentState.coerceAtLeast(Lifecycle.State.CREATED)
            }
        }

    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    fun requireActivity(): FragmentActivity = activity as? FragmentActivity
        ?: throw IllegalStateException("Fragment $this not attached to an activity.")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (lifecycleRegistry.currentState == Lifecycle.State.DESTROYED) {
            // the same instance added again after it was destroyed starts a new lifecycle
            lifecycleRegistry = LifecycleRegistry(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        handle(Lifecycle.Event.ON_START)
    }

    override fun onResume() {
        super.onResume()
        handle(Lifecycle.Event.ON_RESUME)
    }

    override fun onPause() {
        handle(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onStop() {
        handle(Lifecycle.Event.ON_STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        viewOwner?.registry?.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        viewOwner = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // framework fragments are recreated with the activity, so the store is not kept either
        store?.clear()
        store = null
        super.onDestroy()
    }

    private fun handle(event: Lifecycle.Event) {
        lifecycleRegistry.handleLifecycleEvent(event)
        // The view lifecycle always moves after the fragment's here, even on pause and stop, where
        // androidx moves the view's first.
        viewOwner?.registry?.handleLifecycleEvent(event)
    }

    private class ViewLifecycleOwner : LifecycleOwner {
        val registry = LifecycleRegistry(this)

        override val lifecycle: Lifecycle
            get() = registry
    }
}
