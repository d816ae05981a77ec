package art.dinkel.triggertracker

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemoryTest : AppTest() {
    private val highIntensity = "Hohe Intensität ist in mehreren Trigger-Tickets wiederholt aufgetreten."
    private val theme = "Wiederkehrendes Thema in deinen Triggern: meeting."

    @Test
    fun proposalsAreAddedOnceThenConfirmedRejectedAndDeletedAndConfirmedOnesReachTheDetail() {
        val ticket = repository().createTicket("Langes Meeting am Morgen", 8)
        repository().createTicket("Noch ein Meeting", 9)
        startApp()
        node("Memory").performClick()
        repeat(2) {
            node("Vorschläge neu berechnen").performClick()
            compose.onAllNodesWithText(highIntensity).assertCountEquals(1)
            compose.onAllNodesWithText(theme).assertCountEquals(1)
        }
        node("Noch keine bestätigten Erkenntnisse.").assertExists()

        compose.onAllNodesWithText("Bestätigen").onFirst().performClick()
        node("Noch keine bestätigten Erkenntnisse.").assertDoesNotExist()
        compose.onAllNodesWithText("Bestätigen").assertCountEquals(1)
        node("Ablehnen").performClick()
        node("Abgelehnt").assertExists()
        node("Derzeit keine neuen Vorschläge.").assertExists()
        compose.onAllNodesWithText("Löschen").assertCountEquals(2)
        compose.onAllNodesWithText("Löschen")[1].performClick()
        node("Abgelehnt").assertDoesNotExist()
        compose.onAllNodesWithText(theme).assertCountEquals(0)

        compose.onNodeWithContentDescription("Zurück").performClick()
        node(ticket.id).performClick()
        node("- $highIntensity (Basis: 2 Tickets haben Intensität 8 bis 10.)").assertExists()
    }
}
