/*
 * Immutable value holding one Long size, compared by value as a data class.
 */
package fr.weldavo.elverix.domain.report

data class DatabaseResult(
    val size: Long
)
