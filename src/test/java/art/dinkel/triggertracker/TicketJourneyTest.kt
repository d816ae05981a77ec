package art.dinkel.triggertracker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketJourneyTest : AppTest() {
    @Test
    fun capturedTicketIsListedAgainAfterARestartWithItsIntensityAndTags() {
        startApp()
        node("+ Neues Ticket").performClick()
        node("Speichern").assertIsNotEnabled()
        node("Was ist passiert?").performTextInput("   ")
        node("Speichern").assertIsNotEnabled()
        node("Was ist passiert?").performTextInput("Streit mit dem Chef")
        compose.onNode(isToggleable()).performClick()
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        listOf("Arbeit", "Konflikt").forEach { tag ->
            node("Tag").performTextInput(tag)
            node("Tag hinzufügen").performClick()
        }
        node("Speichern").assertIsEnabled().performClick()

        val ticket = repository().loadTickets().single()
        node(ticket.id).assertIsDisplayed()
        startApp()
        node(ticket.id).performClick()
        node("Streit mit dem Chef").assertIsDisplayed()
        node("Intensität: 8/10").assertIsDisplayed()
        node("Tags: Arbeit · Konflikt").assertIsDisplayed()
    }

    @Test
    fun analysisShowsItsPartsAndTheAcuteNoticeAndIsThereAgainAfterARestart() {
        val ticket = repository().createTicket("Ohnmacht im lauten Meeting", 9)
        startApp()
        node(ticket.id).performClick()
        node("Analyse: noch nicht gestartet").assertExists()
        node("Analyse starten").performClick()
        repeat(2) {
            node("Analyse: gespeichert").assertExists()
            node("Zusammenfassung: Das Ticket beschreibt mit Intensität 9/10", substring = true).assertExists()
            node("Reizüberflutung", substring = true).assertExists()
            node("Grundlage: Ohnmacht im lauten Meeting", substring = true).assertExists()
            node("• Welche Körperempfindung oder Emotion war zuerst bemerkbar?").assertExists()
            node("Der Eintrag enthält mögliche Hinweise auf akute", substring = true).assertExists()
            startApp()
            node(ticket.id).performClick()
        }
    }
}
