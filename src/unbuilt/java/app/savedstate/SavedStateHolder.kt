/*
 * Couples a StateRegistry to its controller and forwards attach, restore and save calls to that
 * controller. Instances come only from create, which builds the controller with a callback that
 * registers a SavedStateRecreator on the owner's lifecycle.
 */
package app.savedstate

import android.os.Bundle
import app.registry.StateRegistryImpl

class SavedStateHolder private constructor(
    private val registryController: StateRegistryImpl
) {
    companion object {
        @JvmStatic
        fun create(owner: StateRegistryOwner): SavedStateHolder {
            val registryController = StateRegistryImpl(owner) { owner.addObserver(owner) }
            return SavedStateHolder(registryController)
        }
    }

    val registry: StateRegistry = StateRegistry(registryController)

    fun attach() = registryController.performAttach()

    fun restoreState(savedState: Bundle?) = registryController.performRestore(savedState)

    fun saveState(outBundle: Bundle) = registryController.performSave(outBundle)
}

private fun StateRegistryOwner.addObserver(owner: StateRegistryOwner) =
    lifecycle.addObserver(SavedStateRecreator(owner))
