/*
 * Immutable value pairing a Long size with a non-null String content.
 */
package fr.weldavo.elverix.domain.report

data class LogsResult(
    val size: Long,
    val content: String
)
