package art.dinkel.triggertracker

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

/** Records one audio note at a time from the microphone into a draft file. */
class TicketAudioRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var activeDraft: AudioDraft? = null

    fun start(): AudioDraft {
        releaseRecorder()
        val createdAtMillis = System.currentTimeMillis()
        val directory = AudioFilePolicy.draftDirectory(context.cacheDir).apply { mkdirs() }
        val draft = AudioDraft(File(directory, "audio_$createdAtMillis.m4a"), createdAtMillis)
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(draft.file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (error: Exception) {
            mediaRecorder.release()
            delete(draft)
            throw error
        }
        recorder = mediaRecorder
        activeDraft = draft
        return draft
    }

    // Returns null when stopping fails or the file stayed empty; such a file is deleted.
    fun stop(): AudioDraft? {
        val draft = activeDraft ?: return null
        val stopped = releaseRecorder()
        activeDraft = null
        if (stopped && draft.file.length() > 0) return draft
        delete(draft)
        return null
    }

    fun discard(draft: AudioDraft?) {
        releaseRecorder()
        listOfNotNull(draft, activeDraft).forEach(::delete)
        activeDraft = null
    }

    private fun releaseRecorder(): Boolean {
        val mediaRecorder = recorder ?: return false
        recorder = null
        val stopped = runCatching { mediaRecorder.stop() }.isSuccess
        mediaRecorder.release()
        return stopped
    }

    private fun delete(draft: AudioDraft) {
        AudioFilePolicy.deleteIfInsideAppStorage(draft.file.path, context.filesDir, context.cacheDir)
    }
}
