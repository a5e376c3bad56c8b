package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.naming.NameValue
import app.ids.ClassIdentifiers
import app.factory.ScopedViewModelFactory
import app.scope.Scope
import app.action.Action
import kotlin.reflect.KClass

/**
 * An explicit key wins. Otherwise the key is built from the name value: "main" with suffix "X"
 * gives "main_X", and a null suffix gives "main". Null only when both key and nameValue are null.
 */
fun resolveKey(nameValue: NameValue?, key: String?, suffix: String?): String? =
    key ?: nameValue?.let { "${it.value}${if (suffix == null) "" else "_$suffix"}" }

/**
 * Gets the [ViewModel] of [vmClass] from [viewModelStore], created through a factory bound to [scope].
 *
 * @param nameValue Qualifier of the dependency; together with the class it forms the key when [key] is null
 * @param key Optional key for the [ViewModel]
 * @param scope The scope the [ViewModel] is resolved from
 * @param action Optional action handed to the factory
 */
fun <T : ViewModel> getViewModel(
    vmClass: KClass<T>,
    viewModelStore: ViewModelStore,
    key: String? = null,
    extras: CreationExtras,
    nameValue: NameValue? = null,
    scope: Scope,
    action: Action? = null
): T = ViewModelProvider.create(viewModelStore, ScopedViewModelFactory(vmClass, scope, nameValue, action), extras)
    .let { provider ->
        val keyFromNameAndClass = resolveKey(nameValue, key, ClassIdentifiers.keyOf(vmClass))
        // Without a key the provider uses its class-based default key, so one instance per class
        // is kept in the store.
        if (keyFromNameAndClass != null) provider[keyFromNameAndClass, vmClass]
        else provider[vmClass]
    }
