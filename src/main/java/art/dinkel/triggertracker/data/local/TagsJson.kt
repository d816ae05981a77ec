/*
 * Serializes tags into a JSON array string, escaping backslash, quote, newline, carriage return
 * and tab inside each quoted tag.
 */
package art.dinkel.triggertracker.data.local

object TagsJson {
    /**
     * An empty list gives "[]", and tag a"b becomes ["a\"b"].
     */
    fun encode(tags: List<String>): String = tags.joinToString(prefix = "[", postfix = "]", separator = ",") { tag ->
        "\"" + tag.flatMap { ch ->
            when (ch) {
                '\\' -> listOf('\\', '\\')
                '"' -> listOf('\\', '"')
                '\n' -> listOf('\\', 'n')
                '\r' -> listOf('\\', 'r')
                '\t' -> listOf('\\', 't')
                else -> listOf(ch)
            }
        }.joinToString("") + "\""
    }
}
