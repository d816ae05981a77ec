/*
 * Keeps memory learnings in a Compose snapshot state list, so UI reading it can observe changes,
 * and hands out copies or status-filtered lists of it. New proposals are trimmed and matched
 * against existing entries before being added. Status changes replace the entry with a copy
 * stamped by the injected clock. Ids come from a counter that only increases, so a deleted id is
 * not handed out again by the same instance.
 */
package art.dinkel.triggertracker.persistence

import androidx.compose.runtime.mutableStateListOf
import art.dinkel.triggertracker.model.MemoryLearning
import art.dinkel.triggertracker.model.MemoryLearningStatus
import java.time.Clock
import java.time.Instant

class InMemoryMemoryLearningStore(
    private val clock: Clock = Clock.systemUTC(),
) : MemoryLearningStore {
    private val learnings = mutableStateListOf<MemoryLearning>()
    private var nextId = 1

    override fun listLearnings(): List<MemoryLearning> = learnings.toList()

    override fun listConfirmedLearnings(): List<MemoryLearning> =
        learnings.filter { it.status == MemoryLearningStatus.Confirmed }

    override fun listProposedLearnings(): List<MemoryLearning> =
        learnings.filter { it.status == MemoryLearningStatus.Proposed }

    override fun addProposal(
        text: String,
        sourceTicketIds: List<String>,
        basis: String,
    ): MemoryLearning {
        val normalizedText = text.trim()
        val normalizedSources = sourceTicketIds.distinct()
        // A match is returned unchanged whatever its status, with basis ignored: " Foo " with
        // sources [a, a, b] matches stored "foo" with [b, a].
        learnings.firstOrNull { existing ->
            existing.text.equals(normalizedText, ignoreCase = true) &&
                existing.sourceTicketIds.toSet() == normalizedSources.toSet()
        }?.let { return it }

        // One instant serves both timestamps, so a new proposal has equal createdAt and updatedAt.
        val now = Instant.now(clock)
        val learning = MemoryLearning(
            id = "learning-${nextId++}",
            text = normalizedText,
            status = MemoryLearningStatus.Proposed,
            sourceTicketIds = normalizedSources,
            basis = basis.trim(),
            createdAt = now,
            updatedAt = now,
        )
        learnings.add(learning)
        return learning
    }

    override fun confirmLearning(id: String): Boolean =
        updateStatus(id, MemoryLearningStatus.Confirmed)

    override fun rejectLearning(id: String): Boolean =
        updateStatus(id, MemoryLearningStatus.Rejected)

    override fun deleteLearning(id: String): Boolean =
        learnings.removeAll { it.id == id }

    private fun updateStatus(id: String, status: MemoryLearningStatus): Boolean {
        val index = learnings.indexOfFirst { it.id == id }
        if (index == -1) return false
        // Assigning by index, rather than changing the entry in place, is what lets the state list
        // record the change.
        learnings[index] = learnings[index].copy(
            status = status,
            updatedAt = Instant.now(clock),
        )
        return true
    }
}
