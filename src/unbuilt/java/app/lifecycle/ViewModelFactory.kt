/*
 * A factory that ignores the creation extras and delegates to ReflectiveViewModelCreator, so a
 * class is supported only if it has a public no-argument constructor.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return ReflectiveViewModelCreator.createViewModel(modelClass.java) as T
    }
}
