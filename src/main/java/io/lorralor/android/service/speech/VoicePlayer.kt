package io.lorralor.android.service.speech

import android.media.MediaPlayer
import java.io.IOException

/** Plays the recording at path once; onCompletion hears its end (or that it can't be played). */
class VoicePlayer(private val path: String, private val onCompletion: () -> Unit) {

    private var player: MediaPlayer? = null

    fun start() {
        val player = MediaPlayer().also { player = it }
        player.setOnCompletionListener { onCompletion() }
        try {
            player.setDataSource(path)
            player.prepare()
            player.start()
        } catch (e: IOException) {
            player.release()
            this.player = null
            onCompletion()
        }
    }

    fun stop() {
        player?.also {
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }
}
