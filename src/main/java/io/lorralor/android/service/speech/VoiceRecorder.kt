package io.lorralor.android.service.speech

import android.media.MediaRecorder
import java.io.FileOutputStream

/**
 * Records the microphone into the file at path (AAC in an MPEG-4 file) from start to stop;
 * errorListener hears the recorder's errors.
 */
class VoiceRecorder(private val path: String, private val errorListener: MediaRecorder.OnErrorListener?) {

    private var recorder: MediaRecorder? = null
    private var output: FileOutputStream? = null
    private var startedAt: Long = 0

    /** The take's length in seconds, once stopped. */
    var duration: Double = 0.0
        private set

    fun start() {
        // The file is opened here, so it exists from the start of the take on.
        val out = FileOutputStream(path).also { output = it }
        recorder = MediaRecorder().also {
            try {
                it.setAudioSource(MediaRecorder.AudioSource.MIC)
                it.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                it.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                it.setOutputFile(out.fd)
                it.setOnErrorListener(errorListener)
                it.prepare()
                it.start()
            } catch (e: Exception) {
                it.release()
                out.close()
                output = null
                throw e
            }
        }
        startedAt = System.nanoTime()
    }

    fun stop() {
        val recorder = recorder ?: return
        this.recorder = null
        duration = (System.nanoTime() - startedAt) / 1_000_000_000.0
        try {
            recorder.stop()
        } catch (e: RuntimeException) {
            // stop right after start: the take holds no data
        }
        recorder.release()
        output?.close()
        output = null
    }
}
