/*
 * Drives the voice answer sheet through its states: ready, a three-second countdown, recording,
 * recorded and playing, then submit or cancel. Each click handler checks
 * view.currentRecordingStatus, changes it through setCurrentStatus and toggles controls. The
 * countdown, the recording timer, the wait for the audio file and a progress reset run on plain
 * threads, while submit runs a coroutine on the main thread. The recording loop and the file wait
 * stop once the status leaves the state they expect, and the cancelled flag keeps both the
 * countdown and the file wait from acting after onCancel.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.BaseRecordingDialogPresenter
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class VoiceDialogPresenter(val view: VoiceDialogContract.View):BaseRecordingDialogPresenter(),CoroutineScope {

    companion object{
        private val TAG = VoiceDialogPresenter::class.java.simpleName

    }

    /**
     * Coroutines started with launch run on the main thread as children of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private var job = Job()

    /**
     * Volatile because onCancel writes it on the calling thread while the countdown and file-wait
     * threads read it.
     */
    @Volatile
    private var cancelled = false

    override fun onClickRecord(){
        if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.ready) {
            view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.readyCount)
            view.showRecordProgressbar()
            view.setEnabledRefreshRecordBtn(false)
            view.setEnableStopRecordBtn(false)
            view.showRefreshBtn()
            view.showStopBtn()
            view.hideRecordBtn()
            view.showRecordSec()
            view.setRecordSecBackground(R.drawable.bg_deep_sky_blue_oval)
            // getAndDecrement shows 3, 2 and 1 with a one-second sleep after each, so recording
            // starts about three seconds after the click, on this background thread.
            val counter = AtomicInteger(3)
            cancelled = false

            val thread = Thread {
                while (counter.get() > 0) {
                    view.setRecordSec(counter.getAndDecrement().toString())
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
                // Recording starts unless onCancel set the flag during the countdown.
                if (!cancelled) onStartRecord()
            }

            thread.start()
        }
    }

    override fun onStartRecord(){
        // The view setup runs on the main thread while this background thread blocks until it
        // finishes, so the recorder has been started before the timer loop below begins.
        runBlocking(Dispatchers.Main.immediate) {
            view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.recording)
            view.setEnabledRefreshRecordBtn(true)
            view.setEnableStopRecordBtn(true)
            view.setRecordSecBackground(R.drawable.bg_bluey_grey_two_oval)

            view.initAndStartAudioRecorder()
            view.initRecordProgressbar(0)
        }
        var counter = 0

        // Each step sleeps at least 1 ms and counts as one millisecond, so counter 2500 shows
        // "2s"; the loop ends at the limit or once another handler moves the status off recording
        // (onStopRecord sets recorded, onRefresh sets ready).
        while (counter<view.maxRecordingTimeInMilis && view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording) {

            try {
                Thread.sleep(1)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            view.setRecordSec("${floor(counter/1000f).toInt()}s")
            view.setRecordProgressbar(counter)
            counter++
        }
        // The stop is done here only when the limit was reached; otherwise the handler that
        // changed the status has already stopped or reset.
        if(counter == view.maxRecordingTimeInMilis){
            view.setRecordSec("${floor(counter/1000f).toInt()}s")
            onStopRecord()
        }
    }

    override fun onStopRecord(){
        if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording){
            view.stopAudioRecorder()
            // Polls every 300 ms, sleeping first, until the recorder's file exists, the sheet is
            // cancelled or the status leaves recorded and playing, as onRefresh does; submit is
            // enabled only if the file exists while the status is still recorded or playing.
            val thread = Thread {
                do{
                    try {
                        Thread.sleep(300)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }while (!view.audioFileExist() && !cancelled &&
                    (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recorded ||
                        view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing))
                if (view.audioFileExist() && !cancelled &&
                    (view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recorded ||
                        view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing))
                    view.enableSubmit(true)
            }
            thread.start()
            view.hideStopBtn()
            view.showStartAudioBtn()
        }else if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing){
            view.showStartAudioBtn()
            view.hideStopBtn()
            view.stopAudioPlayer()
        }
        // Set in every branch; the poll thread above keeps waiting only while the status is
        // recorded or playing.
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.recorded)
    }

    override fun onRefresh(){
        if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording){
            view.stopAudioRecorder()
        }
        if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing){
            view.stopAudioPlayer()
        }
        view.removeAudioFile()
        // The ready status also ends a running recording loop in onStartRecord.
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.ready)
        view.setEnabledRefreshRecordBtn(false)
        view.setEnableStopRecordBtn(false)
        view.enableSubmit(false)
        view.hideRefreshBtn()
        view.hideStopBtn()
        view.hideStartAudioBtn()
        view.hideRecordProgressbar()
        view.showRecordBtn()
        view.hideRecordSec()
        view.refreshTranscribe()

        val thread = Thread {
            try {
                Thread.sleep(10)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            view.setRecordProgressbar(0)

        }
        thread.start()
    }

    override fun onStartRecordedAudio(){
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.playing)
        view.initAndStartAudioPlayer(view.audioFilePath)
        view.showStopBtn()
        view.hideStartAudioBtn()
    }

    override fun onCancel(){
        // Set before anything else so the countdown and file-wait threads see it and neither
        // starts recording nor enables submit.
        cancelled = true
        if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.recording)
            view.stopAudioRecorder()
        if(view.currentRecordingStatus == VoiceDialogView.VoiceRecordingStatus.playing)
            view.stopAudioPlayer()
        view.cancelRecording()
        view.removeAudioFile()
        view.dismissDialog()
    }

    override fun onSubmit(){
        // Nothing happens when the view has no file path.
        view.audioFilePath?.let {
          var sourcePath = it
            var duration:Double = view.getDuration(sourcePath)
            // Integer division drops the fraction: a limit of 90500 ms gives a cap of 90.0
            // seconds, so a measured 92.3 becomes 90.0.
            val fullDuration = (view.maxRecordingTimeInMilis/1000).toDouble()
            if(duration>fullDuration) duration = fullDuration
            view.showSubmitProgress()
            view.hideSubmitBtn()
            view.disableAction()

            // Runs on the main thread; currentQuestionId must be non-null or the !! throws. The
            // created object's id is passed on with the path, the fixed transcription text and the
            // capped duration, then the sheet is dismissed.
            launch {

            setContext(view.viewContext)
                view.onRecorded(createRecordingObject(view.currentQuestionId!!,"voice",sourcePath,duration,"NO TRANSCRIPTION AVAILABLE"), sourcePath,"NO TRANSCRIPTION AVAILABLE", duration)
                view.dismissDialog()
            }

        }
    }
}
