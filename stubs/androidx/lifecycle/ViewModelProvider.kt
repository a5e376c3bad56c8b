// Stand-in for androidx.lifecycle.ViewModelProvider (lifecycle-viewmodel): gets a view model from a store, creating it with a factory when absent.
package androidx.lifecycle

import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

open class ViewModelProvider @JvmOverloads constructor(
    private val store: ViewModelStore,
    private val factory: Factory,
    private val defaultCreationExtras: CreationExtras = CreationExtras.Empty,
) {
    /** Creates view models; override at least one create method. */
    interface Factory {
        fun <T : ViewModel> create(modelClass: Class<T>): T =
            throw UnsupportedOperationException("$this does not implement create(Class); it needs the CreationExtras variant")

        fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = create(modelClass)

        fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T = create(modelClass.java, extras)
    }

    open operator fun <T : ViewModel> get(modelClass: Class<T>): T {
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return get("$DEFAULT_KEY:$canonicalName", modelClass)
    }

    open operator fun <T : ViewModel> get(key: String, modelClass: Class<T>): T {
        val existing = store[key]
        if (modelClass.isInstance(existing)) {
            return modelClass.cast(existing)!!
        }
        // The factory gets the default extras unchanged; AndroidX first copies them into a
        // MutableCreationExtras and adds the key under ViewModelProvider.VIEW_MODEL_KEY, so a
        // factory reading that key gets null in this stub.
        val viewModel = factory.create(modelClass.kotlin, defaultCreationExtras)
        store.put(key, viewModel)
        return viewModel
    }

    operator fun <T : ViewModel> get(modelClass: KClass<T>): T = get(modelClass.java)

    operator fun <T : ViewModel> get(key: String, modelClass: KClass<T>): T = get(key, modelClass.java)

    companion object {
        internal const val DEFAULT_KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey"

        @JvmStatic
        @JvmOverloads
        fun create(
            store: ViewModelStore,
            factory: Factory,
            extras: CreationExtras = CreationExtras.Empty,
        ): ViewModelProvider = ViewModelProvider(store, factory, extras)
    }
}
