/*
 * Immutable recommendation made of an id, a title and a body.
 */
package art.dinkel.triggertracker.model

data class AnalysisRecommendation(
    val id: String,
    val title: String,
    val body: String,
)
