/*
 * Runs a video-recording dialog through its statuses: ready, readyCount, recording, recorded, back
 * to ready on refresh, and ends it on cancel or submit. Every action goes through the attached
 * view. Timed work runs on plain background threads: the camera-switch delay, the 3-second
 * countdown, the per-millisecond recording loop and the file polling. Submission runs in a
 * coroutine on the main dispatcher. The isCancelled flag is shared with those threads so they stop
 * touching the view after onCancel, and attachView must come first, since calls do nothing on a
 * null view except where `!!` is used.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.BaseRecordingDialogPresenter
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoDialogPresenter : BaseRecordingDialogPresenter(), CoroutineScope {

    private var view: VideoDialogContract.View? = null

    /**
     * Set on the calling thread and cleared on the switch thread; it blocks a second camera switch
     * until the first one finishes.
     */
    private var isChangingDirection = false

    /**
     * Volatile because onCancel writes it while countdown, switch and polling threads read it.
     */
    @Volatile
    private var isCancelled = false

    private var job: Job = Job()
    /**
     * Coroutines from onSubmit run on the main thread under this job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    companion object {
        private val TAG = VideoDialogPresenter::class.java.simpleName
    }

    fun attachView(view: VideoDialogContract.View) {
        this.view = view
    }

    /**
     * Clears cancellation so the presenter can run again, and leaves only recording possible by
     * disabling refresh and stop.
     */
    fun init() {
        isCancelled = false
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.buildRecorder()
        view?.setEnabledRefreshRecordBtn(false)
        view?.setEnableStopRecordBtn(false)
        view?.initRecordProgressbar()
    }

    /**
     * Ignored when already on the requested camera, when status is not ready, or while a switch is
     * still running.
     */
    open fun camDirection(isFrontCam: Boolean) {
        if (view?.isFrontCam == isFrontCam) return
        if (view?.getCurrentRecordingStatus() !== RecordingStatus.ready) return
        if (isChangingDirection) return

        view?.showCameraProgressbar()
        view?.displayDirectTab(isFrontCam)
        view?.clearRecorder()

        this.isChangingDirection = true
        view?.setCamDirectionAlpha(0.5f)

        Thread {
            try {
                Thread.sleep(2500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // If cancelled during the 2.5 s wait, only the flag is cleared and the view is not
            // rebuilt.
            if (isCancelled) { isChangingDirection = false; return@Thread }

            view!!.buildRecorder()
            view!!.hideCameraProgressbar()
            isChangingDirection = false
            view!!.setCamDirectionAlpha(1f)
        }.start()

    }

    open fun onCancel() {
        // Set first so the background threads see it before the view is torn down; an active
        // recording is stopped before its file is deleted.
        isCancelled = true
        if (view?.getCurrentRecordingStatus() === RecordingStatus.recording) {
            view?.stopRecord()
        }
        view?.removeVideoFile()
        view?.dismissDialog()
        view?.cancelRecording()
    }

    open fun onClickRecord() {
        // Status becomes readyCount below, so repeated taps during the countdown do nothing.
        if (view?.getCurrentRecordingStatus() !== RecordingStatus.ready) return
        view?.updateCurrentStatus(RecordingStatus.readyCount)
        view?.setCamDirectionAlpha(0.5f)
        view?.hideRecordBtn()
        view?.showRecordSec()
        view?.setRecordSecBackground(R.drawable.bg_deep_sky_blue_oval)

        // Countdown before the recording starts
        val count = AtomicInteger(3)
        Thread {
            // Shows 3, 2, 1 for one second each: getAndDecrement returns the value before
            // decrementing. Recording then starts on this same thread unless cancelled.
            while (count.get() > 0) {
                view?.setRecordSec(count.getAndDecrement().toString())
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
            if (!isCancelled) onStartRecord()
        }.start()
    }

    /**
     * Called on the countdown thread. Each loop step sleeps 1 ms, so i approximates elapsed
     * milliseconds, and the loop exits early once status leaves recording, as after a manual stop
     * or a refresh. A null limit gives zero steps.
     */
    open fun onStartRecord() {
        view?.run {
            updateCurrentStatus(RecordingStatus.recording)
            setCamDirectionAlpha(0.5f)
            setEnabledRefreshRecordBtn(true)
            setEnableStopRecordBtn(true)
            setRecordSecBackground(io.lorralor.sdk.sectionsurvey.R.drawable.bluey_grey_two_circle_button)
            startCameraRecorder(view?.videoFilePath)
            initRecordProgressbar()
            var i = 0
            while (i < (recordingTimeInMilis ?: 0) && getCurrentRecordingStatus() === RecordingStatus.recording) {
                try {
                    Thread.sleep(1)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                // For example, i = 2500 gives 2.5, floored to "2s".
                val recSec = i.div(1000.0f)
                setRecordSec(floor(recSec.toDouble()).toInt().toString() + "s")
                setRecordProgressbar(i)
                ++i
            }
            // True only when the loop reached the full limit. With a 30000 ms limit, the label
            // shows "30s" and onStopRecord runs automatically. A manual stop leaves i smaller, so
            // stop is not called twice.
            if (recordingTimeInMilis == i) {
                val recSec = i.div(1000.0f)
                setRecordSec(floor(recSec.toDouble()).toInt().toString() + "s")
                onStopRecord()
            }
        }
    }

    open fun onStopRecord() {
        view?.updateCurrentStatus(RecordingStatus.recorded)
        view?.setCamDirectionAlpha(0.5f)
        // Enable submitting once the recorded file has been written
        Thread {
            // Polls every 300 ms until the file exists, or until cancel or refresh. Submitting is
            // enabled only when the file exists.
            do {
                try {
                    Thread.sleep(300)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            } while (view?.videoFileExist() != true && !isCancelled &&
                view?.getCurrentRecordingStatus() === RecordingStatus.recorded)
            if (!isCancelled && view?.getCurrentRecordingStatus() === RecordingStatus.recorded &&
                view?.videoFileExist() == true) view?.enableSubmit(true)
        }.start()
        // These run on the calling thread while the poller waits at least 300 ms before its first
        // check.
        view?.hideStopRecordBtn()
        view?.showStartVideoBtn()
        view?.stopCameraRecorder()
    }

    /**
     * Setting status to ready also ends a running recording loop and a pending file poll.
     */
    open fun onRefresh() {
        view?.stopCameraRecorder()
        view?.removeVideoFile()
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.setCamDirectionAlpha(1f)
        view?.setEnabledRefreshRecordBtn(false)
        view?.setEnableStopRecordBtn(false)
        view?.enableSubmit(false)
        view?.showStopRecordBtn()
        view?.hideStartVideoBtn()
        view?.showRecordBtn()
        view?.hideRecordSec()
        view?.clearRecorder()
        view?.buildRecorder()

        // Resets the progress bar 100 ms later on a background thread.
        Thread {
            try {
                Thread.sleep(100)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            view?.setRecordProgressbar(0)
        }.start()
    }

    /**
     * Does nothing when the view or its file path is null.
     */
    open fun onSubmit() {
        view?.let {
            it.videoFilePath?.let { it1 ->
                val videoDuration = view?.getDuration(it1) ?: 0.0
                val recordingDuration = (view?.recordingTimeInMilis?.toDouble() ?: 0.0) / 1000
                // The smaller of the file's duration and the limit in seconds; a 30.4 s file with
                // a 30000 ms limit gives 30.0, and a missing duration gives 0.0.
                val duration: Double = if (videoDuration > recordingDuration) recordingDuration else
                    videoDuration
                    view!!.showSubmitProgress()
                    view!!.hideSubmitBtn()
                    view!!.disableAction()
                    launch {
                        // The context is set before the recording object is built; questionId!!
                        // throws if the question id is null.
                        setContext(view?.getViewContext())
                        val recordObject =
                            createRecordingObject(view?.questionId!!, "video", it1, duration, "NO TRANSCRIPTION AVAILABLE")
                        view?.onRecorded(recordObject, it1, "NO TRANSCRIPTION AVAILABLE", duration)
                        view?.dismissDialog()
                    }
            }
        }

    }
}
