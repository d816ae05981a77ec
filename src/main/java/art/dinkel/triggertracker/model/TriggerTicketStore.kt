package art.dinkel.triggertracker.model

/** Persistence port for tickets. */
interface TriggerTicketStore {
    fun loadTickets(): List<TriggerTicket>

    /**
     * The repository always passes the complete list, sorted newest first.
     */
    fun saveTickets(tickets: List<TriggerTicket>)
}
