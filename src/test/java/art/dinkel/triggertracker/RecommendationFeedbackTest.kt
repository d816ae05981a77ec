package art.dinkel.triggertracker

import androidx.activity.compose.setContent
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import art.dinkel.triggertracker.feedback.FileRecommendationFeedbackStore
import art.dinkel.triggertracker.feedback.RecommendationFeedbackRating
import art.dinkel.triggertracker.model.AnalysisRecommendation
import art.dinkel.triggertracker.model.TriggerTicket
import art.dinkel.triggertracker.ui.screens.TicketDetailScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecommendationFeedbackTest : AppTest() {
    @Test
    fun ratingIsStoredAndShownAgainWhenTheTicketIsOpenedAnew() {
        // The file that MainActivity gives its FileRecommendationFeedbackStore.
        val file = File(context.filesDir, "recommendation_feedback.properties")
        val ticket = TriggerTicket(
            id = "t1", text = "Text", intensity = null, createdAtMillis = 0,
            recommendations = listOf(AnalysisRecommendation("r1", "Pause", "Kurz raus"), AnalysisRecommendation("r2", "Atmen", "Langsam")),
        )
        val store = mutableStateOf(FileRecommendationFeedbackStore(file))
        startApp()
        scenario!!.onActivity { activity ->
            activity.setContent { key(store.value) { TicketDetailScreen(ticket, store.value, "", { true }, {}) } }
        }
        compose.onAllNodesWithText("Optionaler Kommentar")[0].performTextInput("  tat gut ")
        compose.onAllNodesWithText("Hilfreich")[0].performClick()
        compose.onNodeWithText("Bewertet: hilfreich").assertExists()

        store.value = FileRecommendationFeedbackStore(file)
        val saved = store.value.get("t1", "r1")!!
        assertEquals(RecommendationFeedbackRating.HELPFUL to "tat gut", saved.rating to saved.comment)
        compose.onNodeWithText("Bewertet: hilfreich").assertExists()
        compose.onNodeWithText("tat gut").assertExists()
        compose.onNodeWithText("Noch nicht bewertet").assertExists()
    }
}
