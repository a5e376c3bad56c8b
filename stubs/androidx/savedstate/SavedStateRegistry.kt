// Stand-in for androidx.savedstate.SavedStateRegistry (savedstate): providers whose bundles go into the owner's saved instance state.
package androidx.savedstate

import android.os.Bundle

/**
 * The owner calls [performRestore] from onCreate and [performSave] from onSaveInstanceState; each
 * provider's bundle is saved under its key, and [consumeRestoredStateForKey] gives it back once.
 */
class SavedStateRegistry internal constructor() {
    /** Gives the state to save for one key. */
    fun interface SavedStateProvider {
        fun saveState(): Bundle
    }

    private val providers = LinkedHashMap<String, SavedStateProvider>()
    private var restoredState: Bundle? = null

    var isRestored: Boolean = false
        private set

    fun registerSavedStateProvider(key: String, provider: SavedStateProvider) {
        require(key !in providers) { "SavedStateProvider with the given key is already registered" }
        providers[key] = provider
    }

    fun unregisterSavedStateProvider(key: String) {
        providers.remove(key)
    }

    fun getSavedStateProvider(key: String): SavedStateProvider? = providers[key]

    /** The bundle saved under the key before the owner was recreated, or null; a second call gives null. */
    fun consumeRestoredStateForKey(key: String): Bundle? {
        check(isRestored) { "You can consumeRestoredStateForKey only after super.onCreate of corresponding component" }
        val state = restoredState ?: return null
        val result = state.getBundle(key)
        state.remove(key)
        if (state.isEmpty) restoredState = null
        return result
    }

    /**
     * A second restore just replaces the state here; the library throws IllegalStateException when
     * already restored.
     */
    internal fun performRestore(savedState: Bundle?) {
        restoredState = savedState?.getBundle(SAVED_COMPONENTS_KEY)
        isRestored = true
    }

    internal fun performSave(outBundle: Bundle) {
        val components = Bundle()
        restoredState?.let { components.putAll(it) }
        for ((key, provider) in providers) {
            components.putBundle(key, provider.saveState())
        }
        if (!components.isEmpty) {
            outBundle.putBundle(SAVED_COMPONENTS_KEY, components)
        }
    }

    private companion object {
        const val SAVED_COMPONENTS_KEY = "androidx.lifecycle.BundlableSavedStateRegistry.key"
    }
}
