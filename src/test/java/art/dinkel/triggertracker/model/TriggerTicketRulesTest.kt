package art.dinkel.triggertracker.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TriggerTicketRulesTest {
    private class MemoryStore : TriggerTicketStore {
        var saved: List<TriggerTicket> = emptyList()
        var saves = 0
        override fun loadTickets() = saved
        override fun saveTickets(tickets: List<TriggerTicket>) { saved = tickets; saves++ }
    }

    @Test
    fun normalizeTrimsCollapsesCutsDropsBlanksAndCaseDoublesAndKeepsThree() {
        val long = "a".repeat(23) + " b"
        assertEquals(
            listOf("Arbeit Chef", "a".repeat(23), "Bus"),
            TriggerTicketTags.normalize(listOf("  Arbeit \t Chef ", "   ", long, "arbeit chef", "Bus", "Zug")),
        )
    }

    @Test
    fun repositoryRefusesBlankTextAndIntensityOutsideOneToTenAndUnknownAnalysisIds() {
        val store = MemoryStore()
        val repository = TriggerTicketRepository(store, { 5L }, { "id" })
        listOf<() -> Unit>({ repository.createTicket(" \n ", null) }, { repository.createTicket("x", 0) }, { repository.createTicket("x", 11) })
            .forEach { assertTrue(runCatching(it).exceptionOrNull() is IllegalArgumentException) }
        assertEquals(0, store.saves)

        assertEquals(TriggerTicket("id", "Text", 10, 5L), repository.createTicket("  Text ", 10))
        val analysis = TicketAnalysis("S", emptyList(), emptyList(), createdAtMillis = 1)
        assertFalse(repository.saveAnalysis("unbekannt", analysis))
        assertEquals(1, store.saves)
        assertTrue(repository.saveAnalysis("id", analysis))
        assertEquals(analysis, repository.loadTickets().single().analysis)
    }
}
