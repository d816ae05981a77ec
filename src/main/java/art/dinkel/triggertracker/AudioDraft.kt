package art.dinkel.triggertracker

import java.io.File

/** A recording in the draft folder of the cache, not yet attached to a saved ticket. */
data class AudioDraft(
    val file: File,
    val createdAtMillis: Long,
) {
    val fileName: String get() = file.name
}
