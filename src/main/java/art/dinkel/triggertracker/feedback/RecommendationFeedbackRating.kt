/*
 * Feedback ratings, where the store saves the constant's name and label carries the display text.
 */
package art.dinkel.triggertracker.feedback

enum class RecommendationFeedbackRating(val label: String) {
    HELPFUL("hilfreich"),
    NOT_HELPFUL("nicht hilfreich"),
    UNSURE("unsicher"),
}
