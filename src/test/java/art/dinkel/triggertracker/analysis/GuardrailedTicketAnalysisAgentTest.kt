package art.dinkel.triggertracker.analysis

import art.dinkel.triggertracker.model.GuardrailCopy
import art.dinkel.triggertracker.model.TriggerHypothesis
import art.dinkel.triggertracker.model.TriggerTicket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GuardrailedTicketAnalysisAgentTest {
    private val agent = GuardrailedTicketAnalysisAgent { 42L }

    @Test
    fun blankTextIsRefused() {
        assertTrue(runCatching { agent.analyze(TriggerTicket("a", "  ", null, 0)) }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun withoutKnownTermsOneFallbackHypothesisAndNoAcuteNotice() {
        val analysis = agent.analyze(TriggerTicket("a", "Im   Park\nspazieren", null, 0))
        assertEquals("Das Ticket beschreibt eine beobachtete Trigger-Situation: Im Park spazieren", analysis.summary)
        assertEquals("Im   Park\nspazieren", analysis.triggerHypotheses.single().evidence)
        assertEquals(3, analysis.reflectionQuestions.size)
        assertNull(analysis.acuteCareNotice)
        assertEquals(GuardrailCopy.defaultNotice to 42L, analysis.guardrailNotice to analysis.createdAtMillis)
    }

    @Test
    fun acuteTermsAddTheNoticeAndAQuestion() {
        val analysis = agent.analyze(TriggerTicket("a", "Brustschmerz beim Streit", 10, 0))
        assertTrue(analysis.acuteCareNotice!!.startsWith("Der Eintrag enthält mögliche Hinweise"))
        assertEquals(4, analysis.reflectionQuestions.size)
        assertEquals(
            listOf("Brustschmerz beim Streit", "Brustschmerz beim Streit"),
            analysis.triggerHypotheses.map(TriggerHypothesis::evidence),
        )
    }
}
