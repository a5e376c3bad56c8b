/*
 * Carries only a status string and has no other fields.
 */
package fr.weldavo.elverix.core.rest.dto

data class FeedbackReportDTO(
    var status: String
)
