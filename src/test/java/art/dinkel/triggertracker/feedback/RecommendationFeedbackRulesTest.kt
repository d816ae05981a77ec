package art.dinkel.triggertracker.feedback

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class RecommendationFeedbackRulesTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun commentsAreCappedAtOneThousandCharacters() {
        RecommendationFeedback("t", "r", RecommendationFeedbackRating.UNSURE, "x".repeat(1000))
        assertTrue(runCatching { RecommendationFeedback("t", "r", RecommendationFeedbackRating.UNSURE, "x".repeat(1001)) }.isFailure)
    }

    @Test
    fun storeKeepsNullApartFromEmptyCommentsAndSkipsEntriesThatLackAField() {
        val file = folder.root.resolve("feedback.properties")
        val store = FileRecommendationFeedbackStore(file)
        store.save(RecommendationFeedback("t", "a.b", RecommendationFeedbackRating.HELPFUL, null, 1))
        store.save(RecommendationFeedback("t.a", "b", RecommendationFeedbackRating.NOT_HELPFUL, "", 2))
        file.appendText("feedback.eA.eQ.ticketId=x\nfeedback.eA.eQ.recommendationId=y\n")

        val reread = FileRecommendationFeedbackStore(file)
        assertEquals(
            listOf(
                RecommendationFeedback("t", "a.b", RecommendationFeedbackRating.HELPFUL, null, 1),
                RecommendationFeedback("t.a", "b", RecommendationFeedbackRating.NOT_HELPFUL, "", 2),
            ),
            reread.getAll(),
        )
    }
}
