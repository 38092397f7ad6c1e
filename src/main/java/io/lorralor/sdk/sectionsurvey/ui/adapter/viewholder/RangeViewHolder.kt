/*
 * Shows a range question as a seek bar, restores any saved answer as the bar position, and turns
 * later bar moves into stored answers. onBind sets the shared header areas and initialises the
 * seek bar from the question. It converts a stored String answer to a progress value and then
 * attaches a callback that saves each new value and notifies the caller. The userInteracted flag
 * is reset at the start of each bind and set true just before the callback is attached.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.SeekBar
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ItemRangeViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class RangeViewHolder(private val binding: ItemRangeViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    companion object {
        fun from(parent: ViewGroup): RangeViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = ItemRangeViewHolderBinding.inflate(layoutInflater, parent, false)

            return RangeViewHolder(binding)
        }
    }

    /**
     * Readable from outside, but only this class can set it; the callback ignores seek bar changes
     * while it is false.
     */
    var userInteracted = false
        private set

    fun onBind(
        context: Context,
        question: KmmSurveyQuestion,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)

        var seekValue = 0
        userInteracted = false

        question.question?.let { currentQuestion ->
            binding.seekBarLayout.initWithQuestion(currentQuestion)
            question.answers?.get(0)?.let { answer ->
                if (answer is String){
                    userInteracted = true  // userInteracted = true before set progress
                    seekValue = answer.toInt()
                }
            }

            // When isIncrement is true or null, answers are stored one above the progress, so a
            // saved "5" restores progress 4; a value of 0 stays 0.
            binding.seekBarLayout.setProgress(
                if (question.question?.rangeRule?.isIncrement != false) {
                    if (seekValue == 0) seekValue else seekValue-1
                } else {
                    seekValue
                }
            )

            // From this point every seek bar callback counts as user input and is saved.
            userInteracted = true
            binding.seekBarLayout.setCallBack { seekBar: SeekBar, progress: Int ->
                if (userInteracted) {
                    Util.addHaptic(seekBar)
                    binding.seekBarLayout.setProgress(progress)

                    // With isIncrement true or null, progress 4 is stored as "5"; with isIncrement
                    // false it is stored as "4".
                    question.answers = listOf(if (question.question?.rangeRule?.isIncrement != false) (progress+1).toString() else progress.toString())
                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                    callback.invoke(question)
                }
            }
        }
    }
}
