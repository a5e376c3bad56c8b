/*
 * Immutable value with a nullable email and non-null subject and content.
 */
package fr.weldavo.elverix.domain.report

data class Report(
    val email: String?,
    val subject: String,
    val content: String
)
