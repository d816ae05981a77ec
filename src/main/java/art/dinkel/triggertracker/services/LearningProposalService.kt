/*
 * Derives learning suggestions from trigger tickets by simple counting rather than by any model. A
 * high-intensity proposal is added first when at least two tickets score 8 or more. Then at most
 * one recurring-word proposal follows, chosen by how many distinct tickets share a word. Both
 * kinds need evidence from at least two tickets.
 */
package art.dinkel.triggertracker.services

import art.dinkel.triggertracker.model.TriggerTicket

class LearningProposalService {
    fun proposeFromTickets(tickets: List<TriggerTicket>): List<LearningProposal> {
        // Fewer than two tickets cannot show repetition, so nothing is proposed.
        if (tickets.size < 2) return emptyList()

        val proposals = mutableListOf<LearningProposal>()
        // A missing intensity counts as 0, so such tickets never qualify; for example, intensities
        // 9, null and 8 give two tickets.
        val highIntensityTickets = tickets.filter { (it.intensity ?: 0) >= 8 }

        if (highIntensityTickets.size >= 2) {
            proposals += LearningProposal(
                text = "Hohe Intensität ist in mehreren Trigger-Tickets wiederholt aufgetreten.",
                sourceTicketIds = highIntensityTickets.map { it.id },
                basis = "${highIntensityTickets.size} Tickets haben Intensität 8 bis 10."
            )
        }

        val repeatedTheme = repeatedTheme(tickets)
        if (repeatedTheme != null) {
            proposals += repeatedTheme
        }

        // Caps the result at three entries, and the order keeps the intensity proposal first.
        return proposals.take(3)
    }

    private fun repeatedTheme(tickets: List<TriggerTicket>): LearningProposal? {
        // Frequent German function words that must not count as a theme.
        val stopWords = setOf(
            "aber", "auch", "dass", "der", "die", "das", "ein", "eine", "für", "ich", "im", "in",
            "ist", "mit", "nach", "und", "war", "wenn", "zu"
        )
        // Each word is kept once per ticket, so the grouped list holds one ticket id per ticket
        // that uses it. For example, "arbeit" twice in A and once in B gives [A, B].
        val wordCounts = tickets
            .flatMap { ticket ->
                ticket.text
                    .lowercase()
                    .split(Regex("[^a-zäöüß0-9]+"))
                    .map { it.trim() }
                    .filter { it.length >= 4 && it !in stopWords }
                    .toSet()
                    .map { word -> word to ticket.id }
            }
            .groupBy({ it.first }, { it.second })

        // Most distinct tickets wins; ties go to the alphabetically greatest word.
        val entry = wordCounts
            .filterValues { it.toSet().size >= 2 }
            .maxWithOrNull(
                compareBy<Map.Entry<String, List<String>>> { it.value.toSet().size }.thenBy { it.key }
            )
            ?: return null

        val theme = entry.key
        // Ids are deduplicated and sorted, so the proposal does not depend on ticket order.
        val sourceTicketIds = entry.value.toSet().sorted()

        return LearningProposal(
            text = "Wiederkehrendes Thema in deinen Triggern: $theme.",
            sourceTicketIds = sourceTicketIds,
            basis = "Der Begriff „$theme“ kommt in ${sourceTicketIds.size} verschiedenen Tickets vor."
        )
    }
}
