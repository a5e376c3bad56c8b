package util

/**
 * Both functions throw at once with the given message; neither takes a condition to test.
 */
object Preconditions {
    fun checkState(message: String): Unit =
        throw IllegalStateException(message)

    fun checkArgument(message: String): Unit =
        throw IllegalArgumentException(message)
}
