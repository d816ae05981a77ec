/*
 * Holds the journal's tickets as observable state and sends every write through the repository.
 * After each write, whether a new ticket or a saved analysis, the whole list is reloaded so the
 * StateFlow matches what is stored. Exceptions are caught and returned as false.
 */
package art.dinkel.triggertracker.ui.state

import androidx.lifecycle.ViewModel
import art.dinkel.triggertracker.AudioAttachment
import art.dinkel.triggertracker.analysis.GuardrailedTicketAnalysisAgent
import art.dinkel.triggertracker.model.TriggerTicket
import art.dinkel.triggertracker.model.TriggerTicketRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class TriggerJournalViewModel(
    private val repository: TriggerTicketRepository,
    private val analysisAgent: GuardrailedTicketAnalysisAgent = GuardrailedTicketAnalysisAgent(),
) : ViewModel() {
    /**
     * Loaded once, synchronously, when the view model is built.
     */
    private val _tickets = MutableStateFlow(repository.loadTickets())
    val tickets: StateFlow<List<TriggerTicket>> = _tickets.asStateFlow()

    fun saveTicket(
        text: String,
        intensity: Int?,
        createdAtMillis: Long,
        audioAttachment: AudioAttachment? = null,
        tags: List<String> = emptyList(),
    ): Boolean =
        runCatching {
            repository.createTicket(text, intensity, createdAtMillis, audioAttachment, tags)
            // If createTicket throws, this reload is skipped and the list stays unchanged.
            _tickets.value = repository.loadTickets()
        }.isSuccess

    fun analyzeTicket(ticketId: String): Boolean {
        // Searches only the in-memory list, so an unknown id returns false without calling the
        // agent.
        val ticket = _tickets.value.find { it.id == ticketId } ?: return false
        return runCatching {
            repository.saveAnalysis(ticketId, analysisAgent.analyze(ticket))
            _tickets.value = repository.loadTickets()
        }.isSuccess
    }
}
