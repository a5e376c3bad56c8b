/*
 * Base for platform-specific behaviour, supplying a time source, a Random and suppressed-exception
 * recording. It finds Throwable's addSuppressed once, by reflection.
 */
package app.errors

import java.lang.reflect.Method
import kotlin.random.Random

abstract class PlatformBase {
    private object ThrowableMethods {
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.find { it.name == "addSuppressed" && it.getParameterTypes().last() == Throwable::class.java }
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.find { it.name == "getSuppressed" }
    }

    abstract fun getTimeSource(): kotlin.time.a_2

    /**
     * Does nothing when the reflective lookup found no addSuppressed method.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = kotlin.random.b_2()
}
