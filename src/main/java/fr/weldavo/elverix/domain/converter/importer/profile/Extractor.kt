/*
 * Picks text out of a value: either the whole value, or one capture group of a regex match.
 */
package fr.weldavo.elverix.domain.converter.importer.profile

import java.io.Serializable

sealed class Extractor : Serializable {

    data object Raw : Extractor()

    data class Match(val pattern: Regex, val group: Int) : Extractor() {
        // Regex has no structural equality, so compare the patterns
        override fun equals(other: Any?): Boolean =
            this === other || (other is Match && pattern.pattern == other.pattern.pattern && group == other.group)

        /**
         * The group is folded into the pattern hash, so Match objects that are equal also hash
         * equally.
         */
        override fun hashCode(): Int = pattern.pattern.hashCode() * 31 + group
    }

}
