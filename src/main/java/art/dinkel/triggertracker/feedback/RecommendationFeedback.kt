/*
 * Immutable feedback record that checks both ids and the comment length when it is built, and
 * derives its storage key from the two ids.
 */
package art.dinkel.triggertracker.feedback

data class RecommendationFeedback(
    val ticketId: String,
    val recommendationId: String,
    val rating: RecommendationFeedbackRating,
    val comment: String? = null,
    val submittedAtEpochMillis: Long = System.currentTimeMillis(),
) {
    init {
        require(ticketId.isNotBlank()) { "ticketId must not be blank" }
        require(recommendationId.isNotBlank()) { "recommendationId must not be blank" }
        // A comment of 1000 characters passes, while one of 1001 throws IllegalArgumentException.
        require((comment?.length ?: 0) <= MAX_COMMENT_LENGTH) { "comment must not exceed $MAX_COMMENT_LENGTH characters" }
    }

    val key: String = key(ticketId, recommendationId)

    companion object {
        const val MAX_COMMENT_LENGTH = 1000

        // The encoded parts contain no dots, so the joining dot separates them without ambiguity.
        fun key(ticketId: String, recommendationId: String): String =
            "${RecommendationFeedbackKeyCodec.encode(ticketId)}.${RecommendationFeedbackKeyCodec.encode(recommendationId)}"
    }
}
