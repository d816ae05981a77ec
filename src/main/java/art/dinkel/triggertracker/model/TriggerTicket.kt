/*
 * Defines the immutable ticket record, which rejects duplicate recommendation IDs when it is
 * built, and a helper that renders epoch milliseconds as "dd.MM.yyyy HH:mm" text in a given zone.
 */
package art.dinkel.triggertracker.model

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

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
        // Comparing the distinct count with the list size catches any repeated ID; copy() builds a
        // new instance, so it reruns this check.
        require(recommendations.map { it.id }.distinct().size == recommendations.size) {
            "recommendation IDs must be unique within a ticket"
        }
    }
}

fun formatTicketDateTime(
    millis: Long,
    zoneId: ZoneId = ZoneId.systemDefault(),
): String =
    DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(Instant.ofEpochMilli(millis).atZone(zoneId))
