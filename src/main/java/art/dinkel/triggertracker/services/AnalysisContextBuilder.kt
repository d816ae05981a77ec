/*
 * Formats confirmed memory learnings as a text context for new analyses, one line per learning.
 */
package art.dinkel.triggertracker.services

import art.dinkel.triggertracker.model.MemoryLearning

class AnalysisContextBuilder {
    fun buildConfirmedMemoryContext(confirmedLearnings: List<MemoryLearning>): String {
        // An empty list yields a fixed notice rather than empty text.
        if (confirmedLearnings.isEmpty()) {
            return "Keine bestätigten Memory-Learnings vorhanden. Neue Analysen werden ohne persönliche Memory-Kontextdaten gestartet."
        }

        return confirmedLearnings.joinToString(separator = "\n") { learning ->
            "- ${learning.text} (Basis: ${learning.basis})"
        }
    }
}
