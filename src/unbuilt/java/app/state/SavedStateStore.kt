/*
 * Keeps a string-keyed map that a SavedStateRegistry reads through savedStateProvider. putState
 * writes the map and pushes the value into any flow registered under that key. At save time,
 * values from registered state flows and nested providers are first copied into the map, and then
 * the whole map is packed into a Bundle.
 */
package app.state

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.savedstate.SavedStateRegistry.SavedStateProvider
import kotlinx.coroutines.flow.MutableStateFlow

class SavedStateStore {
    private val state: MutableMap<String, Any?>
    private val providers = mutableMapOf<String, SavedStateProvider>()
    private val flows = mutableMapOf<String, MutableStateFlow<Any?>>()
    private val stateFlows = mutableMapOf<String, MutableStateFlow<Any?>>()

    constructor(initialState: Map<String, Any?> = emptyMap()) {
        state = initialState.toMutableMap()
    }

    val savedStateProvider = SavedStateProvider {
        buildBundle()
    }

    private fun buildBundle(): Bundle {
        // Iterates over copies, so maps changed during saving do not disturb the loop.
        stateFlows.toMap().forEach { (key, flow) ->
            putState(key, flow.value)
        }

        // Providers run after the state flows, so a provider's value wins when both share a key.
        providers.toMap().forEach { (key, provider) ->
            putState(key, provider.saveState())
        }

        // bundleOf throws IllegalArgumentException for values of a type a Bundle cannot hold.
        return bundleOf(*state.map { it.key to it.value }.toTypedArray())
    }

    fun putState(key: String, value: Any?) {
        state[key] = value

        flows[key]?.value = value
        stateFlows[key]?.value = value
    }
}
