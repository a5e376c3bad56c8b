/*
 * Turns one text value into parts. It can keep the value whole, cut it at a literal separator, or
 * cut it at regex matches.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import java.io.Serializable

sealed class ContentSplitter : Serializable {

    abstract fun split(value: String): List<String>

    data object NoOp : ContentSplitter() {
        override fun split(value: String) = listOf(value)
    }

    /**
     * Cuts at a literal separator and keeps empty parts: "a,,b" with "," gives a, empty, b.
     */
    data class Char(val separator: String) : ContentSplitter() {
        override fun split(value: String) = value.split(separator)
    }

    /**
     * With separator \s+, "a  b" gives a and b.
     */
    data class Token(val separator: Regex) : ContentSplitter() {
        override fun split(value: String) = separator.split(value)

        // Regex has no structural equality, so compare the patterns
        override fun equals(other: Any?): Boolean =
            this === other || (other is Token && separator.pattern == other.separator.pattern)

        override fun hashCode(): Int = separator.pattern.hashCode()
    }
}
