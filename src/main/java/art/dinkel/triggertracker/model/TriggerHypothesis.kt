/*
 * Pairs one trigger hypothesis text with the evidence string given for it.
 */
package art.dinkel.triggertracker.model

data class TriggerHypothesis(
    val text: String,
    val evidence: String,
)
