/*
 * Instantiates a ViewModel class through its no-argument constructor, reporting each failure as a
 * RuntimeException that names the class.
 */
package app.lifecycle

import androidx.lifecycle.ViewModel
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier

object ReflectiveViewModelCreator {
    fun createViewModel(modelClass: Class<*>): ViewModel {
        val emptyConstructor: Constructor<*>
        try {
            emptyConstructor = modelClass.getDeclaredConstructor()
        } catch (e: NoSuchMethodException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
        // getDeclaredConstructor also finds non-public constructors, so visibility is checked
        // here.
        if (!Modifier.isPublic(emptyConstructor.modifiers)) {
            throw RuntimeException("Cannot create an instance of $modelClass")
        }
        try {
            // Exceptions thrown inside the constructor, and a class that is not a ViewModel, are
            // not caught here and propagate.
            return emptyConstructor.newInstance() as ViewModel
        } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
    }
}
