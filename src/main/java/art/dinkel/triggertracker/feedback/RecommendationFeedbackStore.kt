/*
 * Contract for saving feedback per ticket and recommendation pair, and for reading it back singly,
 * per ticket, per recommendation or all at once.
 */
package art.dinkel.triggertracker.feedback

interface RecommendationFeedbackStore {
    fun save(feedback: RecommendationFeedback)
    fun get(ticketId: String, recommendationId: String): RecommendationFeedback?
    fun getForTicket(ticketId: String): List<RecommendationFeedback>
    fun getForRecommendation(recommendationId: String): List<RecommendationFeedback>
    fun getAll(): List<RecommendationFeedback>
}
