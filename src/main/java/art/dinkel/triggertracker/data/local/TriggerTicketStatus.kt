/*
 * Lifecycle states of a ticket; new tickets default to DRAFT.
 */
package art.dinkel.triggertracker.data.local

enum class TriggerTicketStatus {
    DRAFT,
    READY_FOR_ANALYSIS,
    ANALYZED,
    ARCHIVED
}
