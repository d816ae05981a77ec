/*
 * Immutable record of a learning with its status, source ids and timestamps; updatedAt defaults to
 * null.
 */
package art.dinkel.triggertracker.model

import java.time.Instant

data class MemoryLearning(
    val id: String,
    val text: String,
    val status: MemoryLearningStatus,
    val sourceTicketIds: List<String>,
    val basis: String,
    val createdAt: Instant,
    val updatedAt: Instant? = null,
)
