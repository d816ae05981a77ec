/*
 * Builds a cautious German-language analysis of a trigger ticket purely by keyword matching.
 * analyze trims the ticket text, rejects blank input, then works out the acute-care notice first,
 * because its presence adds a fourth reflection question. The summary, hypotheses and questions
 * all come from the same trimmed text. The matching is case-insensitive substring search, so a
 * keyword inside a longer word also counts.
 */
package art.dinkel.triggertracker.analysis

import art.dinkel.triggertracker.model.GuardrailCopy
import art.dinkel.triggertracker.model.TicketAnalysis
import art.dinkel.triggertracker.model.TriggerHypothesis
import art.dinkel.triggertracker.model.TriggerTicket
import java.util.Locale

/**
 * createdAtMillis comes from this clock, so a fixed lambda gives repeatable output.
 */
class GuardrailedTicketAnalysisAgent(private val clock: () -> Long = { System.currentTimeMillis() }) {
    fun analyze(ticket: TriggerTicket): TicketAnalysis {
        val basis = ticket.text.trim()
        // require throws IllegalArgumentException for whitespace-only text, so callers must check
        // before analyzing.
        require(basis.isNotBlank()) { "Für die Analyse braucht das Ticket Text oder Transkript." }
        val acuteNotice = acuteCareNoticeFor(basis)
        return TicketAnalysis(
            summary = summarize(ticket, basis),
            triggerHypotheses = hypothesesFor(basis),
            reflectionQuestions = reflectionQuestionsFor(acuteNotice != null),
            guardrailNotice = GuardrailCopy.defaultNotice,
            acuteCareNotice = acuteNotice,
            createdAtMillis = clock(),
        )
    }

    private fun summarize(ticket: TriggerTicket, basis: String): String {
        // Runs of whitespace become single spaces before the cut to 180 characters, so line breaks
        // don't use up the length budget.
        val compact = basis.replace(Regex("\\s+"), " ").take(180)
        // A null intensity adds nothing, while 7 gives "Das Ticket beschreibt mit Intensität 7/10
        // eine …".
        val intensity = ticket.intensity?.let { " mit Intensität $it/10" }.orEmpty()
        return "Das Ticket beschreibt$intensity eine beobachtete Trigger-Situation: $compact"
    }

    private fun hypothesesFor(basis: String): List<TriggerHypothesis> {
        val lower = basis.lowercase(Locale.GERMAN)
        val candidates = mutableListOf<TriggerHypothesis>()
        // Each of the three keyword groups adds at most one hypothesis; groups are matched on the
        // lowercased text, while the snippet terms are searched case-insensitively.
        if (listOf("laut", "lärm", "meeting", "menschen", "enge").any(lower::contains)) {
            candidates += TriggerHypothesis("Möglicherweise spielt Reizüberflutung, soziale Dichte oder Bewertungssituation eine Rolle.", evidenceSnippet(basis, listOf("laut", "Lärm", "Meeting", "Menschen", "Enge")))
        }
        if (listOf("herz", "atem", "druck", "schwindel", "brust").any(lower::contains)) {
            candidates += TriggerHypothesis("Möglicherweise lohnt sich vorsichtiges Beobachten körperlicher Aktivierung vor, während und nach der Situation.", evidenceSnippet(basis, listOf("Herz", "Atem", "Druck", "Schwindel", "Brust")))
        }
        if (listOf("arbeit", "chef", "deadline", "konflikt", "streit").any(lower::contains)) {
            candidates += TriggerHypothesis("Möglicherweise hängt der Trigger mit Anforderung, Konflikt oder Erwartungsdruck zusammen.", evidenceSnippet(basis, listOf("Arbeit", "Chef", "Deadline", "Konflikt", "Streit")))
        }
        // With no group matched, a generic hypothesis quotes the first 120 characters of the
        // trimmed text.
        if (candidates.isEmpty()) candidates += TriggerHypothesis("Aus dem Eintrag ergibt sich nur eine vorsichtige Beobachtungshypothese: Zeitpunkt, Umgebung und unmittelbare Reaktion könnten relevant sein.", basis.take(120))
        return candidates.take(3)
    }

    private fun reflectionQuestionsFor(acute: Boolean): List<String> {
        val questions = mutableListOf("Was war direkt vor dem Trigger anders als in ruhigeren Momenten?", "Welche Körperempfindung oder Emotion war zuerst bemerkbar?", "Gab es einen kleinen Schritt, der die Situation danach etwas leichter gemacht hat?")
        if (acute) questions += "Ist gerade professionelle Hilfe oder akute Abklärung nötig, bevor du weiter reflektierst?"
        return questions
    }

    private fun acuteCareNoticeFor(text: String): String? {
        val lower = text.lowercase(Locale.GERMAN)
        // Terms are checked as substrings of the lowercased text without whitespace normalization.
        val acuteTerms = listOf("brustschmerz", "atemnot", "ohnmacht", "suizid", "starke blutung", "schlaganfall", "lähmung", "allergische reaktion")
        return if (acuteTerms.any(lower::contains)) "Der Eintrag enthält mögliche Hinweise auf akute oder besorgniserregende Symptome. Bitte kontaktiere professionelle Hilfe, ärztliche Abklärung oder im Notfall den Notruf." else null
    }

    // Cuts a window around the first matching term, or around the start if none matches.
    private fun evidenceSnippet(text: String, terms: List<String>): String {
        val normalized = text.replace(Regex("\\s+"), " ")
        // Terms are tried in list order, not text order: for "Enge und laut" with the first group,
        // "laut" wins at index 9 because it comes first in the list.
        val index = terms.map { normalized.indexOf(it, ignoreCase = true) }.firstOrNull { it >= 0 } ?: 0
        // The window spans up to 40 characters before and 100 after the match start: index 50 in a
        // 300-character text yields characters 10 to 149, and index 10 clamps the start to 0.
        val start = (index - 40).coerceAtLeast(0)
        val end = (index + 100).coerceAtMost(normalized.length)
        return normalized.substring(start, end)
    }
}
