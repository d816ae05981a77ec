/*
 * Holds one suggested learning, the ticket ids behind it and a reason.
 */
package art.dinkel.triggertracker.services

data class LearningProposal(
    val text: String,
    val sourceTicketIds: List<String>,
    val basis: String,
)
