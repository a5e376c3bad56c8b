/*
 * Wraps a string as a Name. Only another NameWrapper with an equal value compares equal, and hash
 * and text come from the string.
 */
package app.naming

class NameWrapper(override val value: String) : Name {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is NameWrapper) return false

        return (value == other.value)
    }

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value
}
