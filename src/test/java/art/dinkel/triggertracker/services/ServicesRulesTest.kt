package art.dinkel.triggertracker.services

import art.dinkel.triggertracker.model.MemoryLearning
import art.dinkel.triggertracker.model.MemoryLearningStatus
import art.dinkel.triggertracker.model.TriggerTicket
import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant

class ServicesRulesTest {
    private val service = LearningProposalService()
    private fun ticket(id: String, text: String, intensity: Int? = null) = TriggerTicket(id, text, intensity, 0)

    @Test
    fun proposalsNeedTwoTicketsSkipStopWordsAndBreakTiesByTheGreatestWord() {
        assertEquals(emptyList<LearningProposal>(), service.proposeFromTickets(listOf(ticket("a", "Arbeit Arbeit", 10))))
        assertEquals(emptyList<LearningProposal>(), service.proposeFromTickets(listOf(ticket("a", "aber wenn", 7), ticket("b", "aber wenn", null))))

        val proposals = service.proposeFromTickets(listOf(ticket("b", "Bahn und Halt"), ticket("a", "Halt, Bahn")))
        assertEquals(listOf(LearningProposal("Wiederkehrendes Thema in deinen Triggern: halt.", listOf("a", "b"), "Der Begriff „halt“ kommt in 2 verschiedenen Tickets vor.")), proposals)
    }

    @Test
    fun confirmedContextIsOneLinePerLearningOrTheFixedNotice() {
        val builder = AnalysisContextBuilder()
        assertEquals(
            "Keine bestätigten Memory-Learnings vorhanden. Neue Analysen werden ohne persönliche Memory-Kontextdaten gestartet.",
            builder.buildConfirmedMemoryContext(emptyList()),
        )
        val learnings = listOf("A" to "eins", "B" to "zwei").map { (text, basis) ->
            MemoryLearning(text, text, MemoryLearningStatus.Confirmed, emptyList(), basis, Instant.EPOCH)
        }
        assertEquals("- A (Basis: eins)\n- B (Basis: zwei)", builder.buildConfirmedMemoryContext(learnings))
    }
}
