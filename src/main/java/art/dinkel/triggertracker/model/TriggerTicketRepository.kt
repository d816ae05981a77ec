/*
 * Mediates ticket reads and writes over a TriggerTicketStore. Each write loads the whole list,
 * adds or changes one ticket, re-sorts newest first and saves the full list; the clock and ID
 * generation are injected.
 */
package art.dinkel.triggertracker.model

import art.dinkel.triggertracker.AudioAttachment
import java.util.UUID

/** Application-layer boundary for ticket loading and creation. */
class TriggerTicketRepository(
    private val store: TriggerTicketStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val idFactory: () -> String = { UUID.randomUUID().toString() },
) {
    // Sorts newest first whatever the store's order; the sort is stable, so equal timestamps keep
    // their stored order.
    fun loadTickets(): List<TriggerTicket> = store.loadTickets().sortedByDescending { it.createdAtMillis }

    // Stamps the ticket with the injected clock's current time.
    fun createTicket(text: String, intensity: Int?): TriggerTicket = createTicket(text, intensity, clock())

    fun createTicket(
        text: String,
        intensity: Int?,
        createdAtMillis: Long,
        audioAttachment: AudioAttachment? = null,
        tags: List<String> = emptyList(),
    ): TriggerTicket {
        val trimmedText = text.trim()
        // Whitespace-only text throws; intensity may be null, but 0 or 11 throws
        // IllegalArgumentException.
        require(trimmedText.isNotEmpty()) { "Ticket text must not be empty" }
        require(intensity == null || intensity in 1..10) { "Intensity must be between 1 and 10" }

        val normalizedTags = TriggerTicketTags.normalize(tags)
        val ticket = TriggerTicket(
            id = idFactory(),
            text = trimmedText,
            intensity = intensity,
            createdAtMillis = createdAtMillis,
            tags = normalizedTags,
            audioPath = audioAttachment?.path,
            audioFileName = audioAttachment?.fileName,
            audioCreatedAtMillis = audioAttachment?.createdAtMillis,
        )
        val updatedTickets = (store.loadTickets() + ticket).sortedByDescending { it.createdAtMillis }
        store.saveTickets(updatedTickets)
        return ticket
    }

    fun saveAnalysis(ticketId: String, analysis: TicketAnalysis): Boolean {
        val current = store.loadTickets()
        var found = false
        // The lambda sets found; map runs eagerly, so found is final before the check below.
        val updated = current.map { ticket ->
            if (ticket.id == ticketId) {
                found = true
                ticket.copy(analysis = analysis)
            } else {
                ticket
            }
        }.sortedByDescending { it.createdAtMillis }
        // An unknown ID writes nothing and returns false; a match replaces any earlier analysis.
        if (found) {
            store.saveTickets(updated)
        }
        return found
    }
}
