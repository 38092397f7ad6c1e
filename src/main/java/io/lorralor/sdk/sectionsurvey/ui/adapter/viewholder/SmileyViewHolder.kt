/*
 * Shows a three-face scale in a horizontal container, where each face is a RelativeLayout holding
 * a round background tagged "bg" and the face icon on top. The stored answer preselects the face
 * whose position matches it. Tapping a face makes updateSmilies select that face's background and
 * clear the others, then writes the new answer to question.answers, saves it with
 * KmmSurveyDataManager and calls the callback. onBind rebuilds all three faces on every bind.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.databinding.ItemSmileyViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * Three-face scale. The answer is stored as the string "1", "2" or "3", matching the 1-based icon
 * position ("0" to "2" when the range rule's isIncrement is false).
 */
class SmileyViewHolder(val binding: ItemSmileyViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {

    companion object {
        fun from(parent: ViewGroup): SmileyViewHolder {
            val binding = ItemSmileyViewHolderBinding.inflate(
                LayoutInflater.from(parent.context), parent, false)
            return SmileyViewHolder(binding)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun onBind(context: Context, question: KmmSurveyQuestion,
               callback: ((KmmSurveyQuestion) -> Unit)) {
        this.setHeaderArea(question)
        this.setAttachmentInteractions(context)
        this.setQuestionNumberAndGuideText(context, question)

        // Cleared before the null check, so a reused holder whose question has no content shows no
        // faces from an earlier bind.
        binding.smileyContainer.removeAllViews()
        if(question.question == null) return

        // As a range question's: the faces count from 1 unless the rule's isIncrement is false (then from 0).
        val firstFace = if (question.question?.rangeRule?.isIncrement != false) 1 else 0

        // A first answer that is not a String gives null, so no face is preselected.
        val answer: Int? = (question.answers?.get(0) as? String)?.toInt()
        val smileyArray = listOf(io.lorralor.sdk.common.R.drawable.ic_smiley_1_icon,
            io.lorralor.sdk.common.R.drawable.ic_smiley_3_icon,
            io.lorralor.sdk.common.R.drawable.ic_smiley_5_icon)

        Util.setDivider(binding.smileyContainer, false, 0)
        smileyArray.forEachIndexed { index, i ->
            val rl = RelativeLayout(context, null)
            // A zero width with equal weights (1/3 each) splits the row evenly among the three
            // faces.
            val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT)
            layoutParams.weight = 1f/smileyArray.size
            layoutParams.setMargins(0,4,0,4)
            rl.layoutParams = layoutParams
            rl.tag = index

            val bg = View(context)
            bg.background = context.getDrawable(R.drawable.smiley_icon_bg)
            // The background is 54dp square behind a 44dp icon, leaving a 5dp ring of background
            // around each face.
            val bgLayoutParams = RelativeLayout.LayoutParams(
                Util.convertDpToPixel(context, 54f).toInt(),
                Util.convertDpToPixel(context, 54f).toInt())
            bgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            bg.layoutParams = bgLayoutParams
            rl.addView(bg)
            // updateSmilies uses this tag to recognise the background as the layout's first child.
            bg.tag = "bg"
            // Example: a stored "3" with firstFace 1 selects index 2, and with firstFace 0 a
            // stored "0" selects index 0.
            if(answer != null && answer == index + firstFace) {
                bg.isSelected = true
            }

            val smiley = ImageView(context)
            smiley.setImageResource(i)
            val smileyLayoutParams = RelativeLayout.LayoutParams(
                Util.convertDpToPixel(context, 44f).toInt(),
                Util.convertDpToPixel(context, 44f).toInt())
            smileyLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
            smileyLayoutParams.setMargins(0,0,1,0)
            smiley.layoutParams = smileyLayoutParams
            rl.addView(smiley)

            binding.smileyContainer.addView(rl)

            rl.setOnClickListener {
                Util.addHaptic(it)
                updateSmilies(index)
                // Tapping the middle face stores "2" (counting from 1).
                question.answers = listOf((index+firstFace).toString())
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)
            }

        }
    }

    /**
     * Selects the background at position and clears the others; this relies on the container's
     * child order matching the face index and on the background being each layout's first child.
     */
    private fun updateSmilies(position: Int) {
        for (i in 0 until binding.smileyContainer.childCount) {
            val smileyBg : View? = (binding.smileyContainer.getChildAt(i) as? RelativeLayout)?.getChildAt(0)
            if(smileyBg?.tag == "bg")
                smileyBg?.isSelected = i == position
        }

    }

}
