/*
 * Serializes trigger tickets to a line-based text format and parses them back. Each ticket becomes
 * one line of "|"-separated fields, and every free-text value is Base64url-encoded. Nested data
 * such as analyses, hypotheses, questions and tags is joined with its own separators and then
 * encoded again, so it fits into a single field. Decoding reverses these layers and drops any line
 * that fails to parse.
 */
package art.dinkel.triggertracker.persistence

import art.dinkel.triggertracker.model.TicketAnalysis
import art.dinkel.triggertracker.model.TriggerHypothesis
import art.dinkel.triggertracker.model.TriggerTicket
import art.dinkel.triggertracker.model.TriggerTicketTags
import java.util.Base64

object TriggerTicketCodec {
    // Inner list items and hypothesis text/evidence pairs; neither is in the Base64url alphabet.
    private const val LIST_SEPARATOR = ","
    private const val PAIR_SEPARATOR = ":"

    // One ticket per line; text fields are Base64-encoded so they never contain the separators.
    fun encode(tickets: List<TriggerTicket>): String {
        // Fields are written in a fixed order of nine: id, created time, intensity, text, audio
        // path, audio file name, audio time, analysis and tags. Null values become empty fields so
        // the positions stay stable.
        return tickets.joinToString("\n") { ticket ->
            listOf(
                encodePart(ticket.id),
                ticket.createdAtMillis.toString(),
                ticket.intensity?.toString().orEmpty(),
                encodePart(ticket.text),
                ticket.audioPath?.let(::encodePart).orEmpty(),
                ticket.audioFileName?.let(::encodePart).orEmpty(),
                ticket.audioCreatedAtMillis?.toString().orEmpty(),
                ticket.analysis?.let(::encodeAnalysis).orEmpty(),
                encodeTags(ticket.tags),
            ).joinToString("|")
        }
    }

    // Lines that cannot be parsed are skipped; the result is sorted newest first.
    fun decode(raw: String): List<TriggerTicket> {
        return raw.lineSequence()
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                val parts = line.split('|')
                when (parts.size) {
                    // Only these field counts are accepted, and getOrNull treats missing trailing
                    // fields as absent. For example, a 7-field line keeps its audio data but gets
                    // no analysis and no tags.
                    4, 7, 8, 9 -> Unit
                    else -> return@mapNotNull null
                }
                // A missing or non-numeric creation time drops the whole line, while a non-numeric
                // intensity only becomes null.
                val createdAtMillis = parts[1].toLongOrNull() ?: return@mapNotNull null
                val intensity = parts[2].takeIf { it.isNotBlank() }?.toIntOrNull()
                val audioCreatedAtMillis = parts.getOrNull(6)?.takeIf { it.isNotBlank() }?.toLongOrNull()
                // Invalid Base64, a wrong analysis shape or a constructor failure throws here, and
                // getOrNull turns that into a skipped line.
                runCatching {
                    TriggerTicket(
                        id = decodePart(parts[0]),
                        text = decodePart(parts[3]),
                        intensity = intensity,
                        createdAtMillis = createdAtMillis,
                        tags = parts.getOrNull(8)?.takeIf { it.isNotBlank() }?.let(::decodeTags).orEmpty(),
                        audioPath = parts.getOrNull(4)?.takeIf { it.isNotBlank() }?.let(::decodePart),
                        audioFileName = parts.getOrNull(5)?.takeIf { it.isNotBlank() }?.let(::decodePart),
                        audioCreatedAtMillis = audioCreatedAtMillis,
                        analysis = parts.getOrNull(7)?.takeIf { it.isNotBlank() }?.let(::decodeAnalysis),
                    )
                }.getOrNull()
            }
            .sortedByDescending { it.createdAtMillis }
            .toList()
    }

    private fun encodeAnalysis(analysis: TicketAnalysis): String {
        // Each hypothesis pair is joined with ":" and the pairs with ",". The whole list is then
        // encoded again, so it contains no "~" and becomes one slot of the analysis record.
        val hypotheses = encodePart(
            analysis.triggerHypotheses.joinToString(LIST_SEPARATOR) { hypothesis ->
                listOf(encodePart(hypothesis.text), encodePart(hypothesis.evidence)).joinToString(PAIR_SEPARATOR)
            },
        )
        val questions = encodePart(
            analysis.reflectionQuestions.joinToString(LIST_SEPARATOR) { question -> encodePart(question) },
        )
        // The "~"-joined record is encoded once more, so the analysis fills one ticket field. A
        // null acute-care notice is stored as an empty string.
        return encodePart(
            listOf(
                encodePart(analysis.summary),
                hypotheses,
                questions,
                encodePart(analysis.guardrailNotice),
                encodePart(analysis.acuteCareNotice.orEmpty()),
                analysis.createdAtMillis.toString(),
            ).joinToString("~"),
        )
    }

    private fun decodeAnalysis(raw: String): TicketAnalysis {
        val parts = decodePart(raw).split('~')
        // A wrong slot count throws, and the runCatching in decode then discards the entire
        // ticket, not just its analysis.
        require(parts.size == 6)
        val hypotheses = decodePart(parts[1]).takeIf { it.isNotBlank() }
            ?.split(LIST_SEPARATOR)
            ?.mapNotNull { encoded ->
                val hypothesisParts = encoded.split(PAIR_SEPARATOR)
                // Entries without exactly one ":" are skipped silently rather than failing the
                // ticket.
                if (hypothesisParts.size == 2) {
                    TriggerHypothesis(
                        text = decodePart(hypothesisParts[0]),
                        evidence = decodePart(hypothesisParts[1]),
                    )
                } else {
                    null
                }
            }
            .orEmpty()
        // An empty list joins to an empty string, so the blank check maps it back to an empty list
        // rather than a list with one empty item.
        val reflectionQuestions = decodePart(parts[2]).takeIf { it.isNotBlank() }
            ?.split(LIST_SEPARATOR)
            ?.map(::decodePart)
            .orEmpty()

        return TicketAnalysis(
            summary = decodePart(parts[0]),
            triggerHypotheses = hypotheses,
            reflectionQuestions = reflectionQuestions,
            guardrailNotice = decodePart(parts[3]),
            acuteCareNotice = decodePart(parts[4]).takeIf { it.isNotBlank() },
            createdAtMillis = parts[5].toLong(),
        )
    }

    /**
     * Tags are passed through TriggerTicketTags.normalize both when written and when read.
     */
    private fun encodeTags(tags: List<String>): String =
        encodePart(TriggerTicketTags.normalize(tags).joinToString(LIST_SEPARATOR) { encodePart(it) })

    private fun decodeTags(raw: String): List<String> =
        decodePart(raw)
            .takeIf { it.isNotBlank() }
            ?.split(LIST_SEPARATOR)
            ?.map(::decodePart)
            .orEmpty()
            .let(TriggerTicketTags::normalize)

    /**
     * The URL-safe alphabet without padding contains none of "|", ",", ":", "~" or a newline, so
     * encoded parts never collide with the separators.
     */
    private fun encodePart(value: String): String =
        Base64.getUrlEncoder()
            .withoutPadding()
            .encodeToString(value.toByteArray(Charsets.UTF_8))

    /**
     * Invalid input makes the decoder throw IllegalArgumentException, which callers inside decode
     * catch.
     */
    private fun decodePart(value: String): String =
        Base64.getUrlDecoder()
            .decode(value)
            .toString(Charsets.UTF_8)
}
