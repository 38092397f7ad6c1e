/*
 * Drives a recording screen through the RecordState values ready, readyCount, recording and
 * recorded, and reflects each step on the RecordingView given to setView. startCountdown runs a
 * three-tick countdown on a background thread and then calls runRecordingTimer on that same
 * thread, which loops until the maximum duration is reached or the state changes. onRecorded then
 * polls until the preview is ready before enabling recording again. cancel increments the session
 * counter, so background threads that captured an earlier value stop before they update the view.
 * transcribe launches a coroutine on the main dispatcher that requests a transcript and shows it.
 */
package app.camera

import app.base.BasePresenter
import icons.RecordIcon
import indicators.CountdownIcon
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RecordingPresenter: BasePresenter(), CoroutineScope {
    private var view: RecordingView? = null
    private var counting = false
    /**
     * Volatile so that the background threads see the increment made by cancel.
     */
    @Volatile
    private var session = 0

    private val scope = Dispatchers.Main + SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = scope

    fun setView(v: RecordingView?) {
        view = v
    }

    override fun begin(front: Boolean) {
        // The request is ignored if the lens asked for is already active, if the state is anything
        // other than ready, or if an earlier switch delay is still running.
        if (view?.isFrontFacing() == front) return
        if (view?.getState() != RecordState.ready) return
        if (counting) return

        view?.prepare()
        view?.switchCamera(front)
        view?.startPreview()

        counting = true
        view?.setProgress(0.5f)
        val s = session
        // After 2.5 s the thread clears counting, and it updates the view only if cancel has not
        // run in the meantime.
        val t = Thread {
            try {
                Thread.sleep(2500L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            counting = false
            if (s != session) return@Thread
            view?.clearTimer()
            view?.hideCountdown()
            view?.setProgress(1.0f)
        }
        t.start()
    }

    fun reset() {
        view?.setState(RecordState.ready)
        view?.clearTimer()
        view?.setControlsVisible(false)
        view?.setSwitchVisible(false)
        view?.refreshUi()
    }

    override fun cancel() {
        // Incrementing the session invalidates every countdown or switch thread started before
        // this call.
        session++
        if (view?.getState() == RecordState.recording) {
            view?.stopCapture()
        }
        view?.stopTimer()
        view?.close()
        view?.releaseCamera()
    }

    override fun startCountdown() {
        if (view?.getState() != RecordState.ready) return
        view?.setState(RecordState.readyCount)
        view?.setProgress(0.5f)
        view?.resetTimer()
        view?.showCountdownView()
        view?.setIcon(CountdownIcon.DEFAULT)

        // Trace: starting from 3, getAndDecrement shows "3", "2" and "1", each followed by a
        // one-second sleep, so recording starts about three seconds after this call.
        val timer = AtomicInteger(3)
        val s = session
        val t = Thread {
            while (timer.get() > 0) {
                if (s != session) return@Thread
                view?.setCountText("${timer.getAndDecrement()}")
                try {
                    Thread.sleep(1000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
            if (s != session) return@Thread
            // This runs on the countdown worker thread, so the recording loop blocks that thread
            // and not the main thread.
            runRecordingTimer()
        }
        t.start()
    }

    override fun finish() {
        view?.showRecordPrompt()
        view?.stopTimer()
        view?.setState(RecordState.ready)
        view?.setProgress(1.0f)
        view?.setControlsVisible(false)
        view?.setSwitchVisible(false)
        view?.setRecordEnabled(false)
        view?.resetOverlay()
        view?.hideResult()
        view?.hideTranscript()
        view?.clearResult()

        view?.startPreview()
        view?.clearTimer()

        val t = Thread {
            try {
                Thread.sleep(100L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            view?.setProgressValue(0)
        }
        t.start()
    }

    override fun runRecordingTimer() {
        val v = view ?: return
        v.setState(RecordState.recording)
        v.setProgress(0.5f)
        v.setControlsVisible(true)
        v.setSwitchVisible(true)
        v.setIcon(RecordIcon.RECORDING)
        // The file path is read back from the same view and passed to its setFilePath.
        v.setFilePath(view?.getFilePath())
        v.refreshUi()

        var ms = 0
        // Each pass sleeps about 1 ms and adds one to ms, so ms roughly tracks elapsed
        // milliseconds. A null maximum becomes 0, and then the loop never runs. A state change
        // made elsewhere, such as finish setting ready, ends the loop early.
        while (ms < (v.getMaxDuration() ?: 0) && v.getState() == RecordState.recording) {
            try {
                Thread.sleep(1L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // For example, ms 2500 gives 2.5, which floors to "2s".
            v.setCountText("${floor((ms / 1000.0f).toDouble()).toInt()}s")
            v.setProgressValue(ms)
            ms++
        }
        // onRecorded is reached only when the loop ran to the full maximum; a null maximum never
        // equals ms.
        if (ms == v.getMaxDuration()) {
            v.setCountText("${floor((ms / 1000.0f).toDouble()).toInt()}s")
            onRecorded()
        }
    }

    override fun onRecorded() {
        view?.setState(RecordState.recorded)
        view?.setProgress(0.5f)
        val t = Thread {
            // Wait until the preview is ready before enabling recording again.
            while (true) {
                try {
                    Thread.sleep(300L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                if (view?.isPreviewReady() == true) {
                    break
                }
            }
            view?.setRecordEnabled(true)
        }
        t.start()
        view?.showTranscribing()
        view?.showReview()
        view?.showRecordPrompt()
    }

    override fun transcribe() {
        val path = view?.getFilePath() ?: return
        var duration = view?.getFileDuration(path) ?: 0.0
        val max = (view?.getMaxDuration() ?: 0).toDouble() / 1000
        // The duration is clamped to the maximum in seconds: for example, a maximum of 30000 ms
        // gives 30.0, so a 31.2 s file is reported as 30.0.
        if (duration > max) {
            duration = max
        }
        view!!.showLoading()
        view!!.hideButtons()
        view!!.showProgress()
        // The transcriber key is set before the request is made; when the result arrives, the
        // transcript is shown and then the view is closed.
        launch {
            setTranscriberKey(view?.getTranscriberKey())
            val txt = requestTranscription(view?.getAudioUrl()!!, "video", path, duration,"NO TRANSCRIPTION AVAILABLE")
            view?.showTranscript(txt, path, "NO TRANSCRIPTION AVAILABLE", duration)
            view?.close()
        }
    }
}
