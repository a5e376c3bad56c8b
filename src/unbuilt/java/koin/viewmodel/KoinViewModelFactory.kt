/*
 * Builds view models by resolving them from Koin, passing the caller's parameters plus a
 * SavedStateHandle. When view model scopes are disabled, it resolves from the given scope.
 * Otherwise each view model gets its own child scope with a fresh id. That scope is deleted
 * through a closeable attached to the view model, so the scope lives exactly as long as the view
 * model.
 */
package koin.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import koin.viewmodel.qualifiers.ViewModelQualifiers
import org.koin.core.option.hasViewModelScopeFactory
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.TypeQualifier
import org.koin.core.scope.Scope
import org.koin.mp.KoinPlatformTools
import org.koin.mp.generateId
import kotlin.reflect.KClass

class KoinViewModelFactory(
    private val kClass: KClass<*>,
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parametersFactory: (() -> ParametersHolder)?
) : ViewModelProvider.Factory {

    /**
     * The class name and a generated id form a scope id unique to each created instance.
     */
    private fun scopeIdFor(kClass: KClass<*>): String {
        return kClass.simpleName + "-" + KoinPlatformTools.generateId()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        val values = AndroidParametersHolder(parametersFactory, extras)

        val koin = scope.getKoin()
        // Without the view model scope option, no child scope is made and the view model resolves
        // from the factory's own scope.
        if (!koin.optionRegistry.hasViewModelScopeFactory()) {
            return scope.getWithParameters(kClass, qualifier, values) as T
        }

        // Each view model gets its own scope, deleted once the view model is closed
        val id = scopeIdFor(modelClass)
        // The child scope is named after modelClass and typed with the shared ViewModel qualifier.
        val childScope = koin.createScope(
            id,
            TypeQualifier(modelClass),
            null,
            ViewModelQualifiers.getViewModelQualifier()
        )
        val viewModel = childScope.getWithParameters(kClass, qualifier, values) as T
        // Closing the view model deletes its scope.
        viewModel.addCloseable(ViewModelScopeAutoCloseable(id, koin))
        return viewModel
    }
}
