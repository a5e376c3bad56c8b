/*
 * Holds the values of an optional parameters factory and adds one extra: a request for
 * SavedStateHandle is answered with a handle built from the view model's CreationExtras.
 */
package koin.viewmodel

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.core.parameter.ParametersHolder
import kotlin.reflect.KClass

class AndroidParametersHolder(
    action: (() -> ParametersHolder)?,
    private val extras: CreationExtras
) : ParametersHolder(action?.invoke()?.values?.toMutableList() ?: ArrayList()) {
    /**
     * Any other type falls back to the copied parameter values.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T> getOrNull(clazz: KClass<*>): T? =
        if (clazz == SavedStateHandle::class) {
            extras.createSavedStateHandle() as T
        } else {
            super.getOrNull(clazz)
        }
}
