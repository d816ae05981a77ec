package art.dinkel.triggertracker

import java.io.File
import java.nio.file.Files

/**
 * Drafts are recorded into cacheDir/audio_drafts and moved to filesDir/audio_notes on save. Only
 * files inside filesDir or cacheDir are ever deleted.
 */
object AudioFilePolicy {
    internal fun draftDirectory(cacheDir: File): File = File(cacheDir, "audio_drafts")

    fun cleanupDrafts(filesDir: File, cacheDir: File) {
        draftDirectory(cacheDir).listFiles()?.forEach { deleteIfInsideAppStorage(it.path, filesDir, cacheDir) }
    }

    // Moves the draft; a failed move throws, so the caller saves no ticket.
    fun persistDraft(draft: AudioDraft, filesDir: File, cacheDir: File): AudioAttachment {
        require(draft.file.isInside(cacheDir)) { "Audio draft is not in app storage" }
        val target = File(File(filesDir, "audio_notes").apply { mkdirs() }, draft.fileName)
        Files.move(draft.file.toPath(), target.toPath())
        return AudioAttachment(target.absolutePath, target.name, draft.createdAtMillis)
    }

    fun deleteIfInsideAppStorage(path: String?, filesDir: File, cacheDir: File): Boolean {
        val file = path?.let(::File) ?: return false
        return (file.isInside(filesDir) || file.isInside(cacheDir)) && file.delete()
    }

    private fun File.isInside(directory: File): Boolean =
        canonicalFile.toPath().startsWith(directory.canonicalFile.toPath()) && canonicalFile != directory.canonicalFile
}
