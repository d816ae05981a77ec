/*
 * Contract for learnings that start as proposals and are then confirmed, rejected or deleted by
 * id. The in-memory implementation returns false when no entry has that id.
 */
package art.dinkel.triggertracker.persistence

import art.dinkel.triggertracker.model.MemoryLearning

interface MemoryLearningStore {
    fun listLearnings(): List<MemoryLearning>

    fun listConfirmedLearnings(): List<MemoryLearning>

    fun listProposedLearnings(): List<MemoryLearning>

    fun addProposal(
        text: String,
        sourceTicketIds: List<String>,
        basis: String,
    ): MemoryLearning

    fun confirmLearning(id: String): Boolean

    fun rejectLearning(id: String): Boolean

    fun deleteLearning(id: String): Boolean
}
