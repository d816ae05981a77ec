/*
 * The three states a MemoryLearning can carry in its status field.
 */
package art.dinkel.triggertracker.model

enum class MemoryLearningStatus {
    Proposed,
    Confirmed,
    Rejected,
}
