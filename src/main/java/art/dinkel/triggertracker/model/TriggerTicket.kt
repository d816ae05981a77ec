package art.dinkel.triggertracker.model

/** Immutable ticket entity. */
data class TriggerTicket(
    val id: String,
    val text: String,
    val intensity: Int?,
    val createdAtMillis: Long,
    val tags: List<String> = emptyList(),
    val recommendations: List<AnalysisRecommendation> = emptyList(),
    val audioPath: String? = null,
    val audioFileName: String? = null,
    val audioCreatedAtMillis: Long? = null,
    val analysis: TicketAnalysis? = null,
) {
    init {
        // Duplicate recommendation IDs throw IllegalArgumentException; copy() reruns this check,
        // so updates can fail the same way.
        require(recommendations.map { it.id }.distinct().size == recommendations.size) {
            "recommendation IDs must be unique within a ticket"
        }
    }
}
