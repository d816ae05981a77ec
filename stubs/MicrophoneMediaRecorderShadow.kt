package art.dinkel.triggertracker.stubs

import android.media.MediaRecorder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

/**
 * Stand-in for the device's microphone: Robolectric's MediaRecorder runs prepare, start and stop but
 * writes no file. On stop this shadow writes what the microphone would have heard: 16-bit PCM at 8 kHz of
 * a 440 Hz tone, as long as the recording ran (at least 100 ms), into the output file it was given. Registered in
 * robolectric.properties for the tests and the start command.
 */
@Implements(MediaRecorder::class)
class MicrophoneMediaRecorderShadow : ShadowMediaRecorder() {
    private var startedAtMillis = 0L

    @Implementation
    override fun start() {
        super.start()
        startedAtMillis = System.currentTimeMillis()
    }

    @Implementation
    override fun stop() {
        super.stop()
        val samples = (System.currentTimeMillis() - startedAtMillis).coerceAtLeast(100).toInt() * 8
        val bytes = ByteArray(samples * 2)
        for (i in 0 until samples) {
            val sample = (sin(2 * PI * 440 * i / 8000) * Short.MAX_VALUE / 2).toInt()
            bytes[2 * i] = sample.toByte()
            bytes[2 * i + 1] = (sample shr 8).toByte()
        }
        outputPath?.let { File(it).writeBytes(bytes) }
    }
}
