package art.dinkel.triggertracker

/** An audio note made permanent in app files; a saved ticket keeps all three values. */
data class AudioAttachment(
    val path: String,
    val fileName: String,
    val createdAtMillis: Long,
)
