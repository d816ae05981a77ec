/*
 * Describes a stored audio file by URI, with optional type, length and size.
 */
package art.dinkel.triggertracker.data.local

data class AudioMetadata(val uri: String, val mimeType: String? = null, val durationMs: Long? = null, val sizeBytes: Long? = null)
