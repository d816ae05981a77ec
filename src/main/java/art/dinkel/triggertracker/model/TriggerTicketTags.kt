/*
 * Cleans tag input: collapses whitespace, drops blanks, caps length and count, and removes
 * duplicates that differ only in case.
 */
package art.dinkel.triggertracker.model

import java.util.Locale

object TriggerTicketTags {
    const val MAX_TAGS = 3
    const val MAX_TAG_LENGTH = 24

    fun normalize(tags: List<String>): List<String> {
        val seen = mutableSetOf<String>()
        return tags
            .asSequence()
            .map { tag -> tag.trim().replace(Regex("\\s+"), " ") }
            .filter { tag -> tag.isNotBlank() }
            .map { tag -> if (tag.length <= MAX_TAG_LENGTH) tag else tag.take(MAX_TAG_LENGTH).trimEnd() }
            .filter { tag -> tag.isNotBlank() }
            .filter { tag -> seen.add(tag.lowercase(Locale.ROOT)) }
            .take(MAX_TAGS)
            .toList()
    }
}
