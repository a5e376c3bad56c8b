package app.di.parameters

import kotlin.reflect.KClass

/**
 * Parameters holder - inject constructor parameters to definition

 */
open class ParameterList(val values: MutableList<Any?> = mutableListOf(),
             private val useIndex : Boolean? = null) {

    private var index = 0

    /**
     * Advances only on a type match; a mismatch leaves the index in place.
     */
    private fun takeAtIndex (clazz: KClass<*>): Any? = values[index].takeIf { clazz.isInstance(it) }?.also { advance() }

    private fun findFirstMatch (clazz: KClass<*>): Any? = values.find { clazz.isInstance(it) }

    open fun find(clazz: KClass<*>): Any? {

        if (values.isEmpty()) {
            return null
        }

        // No explicit behavior defined; try find value at current index and then fallback to looking for first match for the given type.
        if (useIndex == null) {
            // The fallback search never advances the index.
            return takeAtIndex(clazz) ?: findFirstMatch(clazz)
        }

        // If this list has been defined as use indexed, simply get value at current index if matches the requested type. Otherwise return null.
        if (useIndex) {
            return takeAtIndex(clazz)
        }

        // If this list has not been defined as use indexed, take first value matching type (side effect free)
        return findFirstMatch(clazz)
    }

    /**
     * Stops at lastIndex, so the last value keeps being offered and values[index] never overruns a
     * non-empty list.
     */
    fun advance()  { if (index < values.lastIndex) index++ }

    fun isEmpty () = values.isEmpty()

    override fun toString(): String = "DefinitionParameters$values"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParameterList) return false
        return values == other.values && useIndex == other.useIndex
    }

    override fun hashCode(): Int = 31 * values.hashCode() + useIndex.hashCode()
}
