/*
 * Immutable result of one analysis: a summary, trigger hypotheses, reflection questions and
 * notices.
 */
package art.dinkel.triggertracker.model

data class TicketAnalysis(
    val summary: String,
    val triggerHypotheses: List<TriggerHypothesis>,
    val reflectionQuestions: List<String>,
    val guardrailNotice: String = GuardrailCopy.defaultNotice,
    val acuteCareNotice: String? = null,
    val createdAtMillis: Long,
)
