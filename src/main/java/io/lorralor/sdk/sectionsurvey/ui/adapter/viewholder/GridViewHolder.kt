package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.content.res.AppCompatResources
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.custom.widget.MTKRoundBullet
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.common.util.Util.addHaptic
import io.lorralor.sdk.common.util.Util.setDivider
import io.lorralor.sdk.sectionsurvey.databinding.ItemGridViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class GridViewHolder(private val binding: ItemGridViewHolderBinding)
    : BaseScrollSurveyViewHolder(binding.root) {

    fun onBind(
        context: Context,
        otherListener: OnCellListener?,
        question: KmmSurveyQuestion,
        position: Int
    ) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)

        if(question.gridQuestions == null)
            return

        // Cleared first so that rebinding a recycled holder does not append a second grid.
        binding.gridsContainer.removeAllViews()
        binding.gridsContainer.setDivider(true, Util.convertDpToPixel(context, 4f).toInt())
        buildGridViews(context, question)
        // Any stored gridAnswers, even empty ones, switch the button to the "answer again" style
        // and show the completed marker.
        if(question.gridAnswers != null) {
            binding.btnOpenGridAnswer.background = AppCompatResources.getDrawable(context, R.drawable.bg_stroke_bluey_grey_two_radius_28)
            binding.btnOpenGridAnswer.setTextColor(getColor(R.color.base2TextColor, context))
            binding.btnOpenGridAnswer.setText(R.string.common_text_tap_to_answer_again)
            binding.llCompletedContainer.visibility = View.VISIBLE
        } else {
            binding.btnOpenGridAnswer.background = AppCompatResources.getDrawable(context, R.drawable.bg_clear_blue_radius_28)
            binding.btnOpenGridAnswer.setTextColor(getColor(R.color.lightTextColor, context))
            binding.btnOpenGridAnswer.setText(R.string.common_text_tap_to_answer)
            binding.llCompletedContainer.visibility = View.GONE
        }

        binding.btnOpenGridAnswer.setOnClickListener {
            it.addHaptic()
            // The position passed here is the one captured at bind time.
            otherListener?.startGridAnswers(question, position)
        }
    }

    private fun buildGridViews(context: Context, question: KmmSurveyQuestion) {
        // allowOneAnswer == false means multiple choice. A missing rule or flag means single
        // choice.
        val allowMultipleSelection = question.gridRule?.allowOneAnswer?.not() ?: false
        val numberOfGrids = question.gridQuestions?.size ?: 0
        val numberOfColumns = question.gridRule?.columnValues?.size ?: 0
        // Row labels. Only 16 letters exist, so a grid row past the 16th has no label.
        val alphaValue = listOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P")
        val iconSize = Util.convertDpToPixel(context, 24f).toInt()
        val iconLp = LinearLayout.LayoutParams(iconSize, iconSize)
        iconLp.gravity = Gravity.CENTER
        // The range is inclusive. Row 0 is the column header, and rows 1..numberOfGrids map to
        // gridQuestions[i-1]. For example, 2 grid questions and 3 columns give 3 rows of 4 cells.
        for (i in 0..numberOfGrids) {
            val linearLayout = LinearLayout(context).apply {
                this.setDivider(false, Util.convertDpToPixel(context, 4f).toInt())
            }
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            lp.gravity = Gravity.CENTER
            linearLayout.layoutParams = lp
            binding.gridsContainer.addView(linearLayout)

            if(i == 0) {
                // Header row: an empty spacer above the row letters, then bullets numbered
                // 1..numberOfColumns.
                for(k in (0..numberOfColumns).withIndex()) {
                    if(k.index == 0) {
                        val headerView = View(context)
                        headerView.layoutParams = iconLp
                        linearLayout.addView(headerView)
                    } else {
                        val bullet = MTKRoundBullet(context, null)
                        bullet.setBullet(iconSize, getColor(R.color.primaryColor, context), k.index.toString())
                        bullet.layoutParams = iconLp
                        linearLayout.addView(bullet)
                    }
                }
            } else {
                // Cell 0 holds the row letter. Cell j shows whether column value j-1 is selected.
                for (j in (0..numberOfColumns).withIndex()) {
                    if(j.index == 0) {
                        val bullet = MTKRoundBullet(context, null)
                        bullet.setBullet(iconSize, getColor(R.color.base3GrayColor, context), alphaValue.getOrElse(i-1) { "" })
                        linearLayout.addView(bullet)
                    } else {
                        question.gridAnswers?.let { gridAnswers ->
                            val objectId = question.gridQuestions?.get(i-1)?.objectId
                            // Answers are keyed by grid question objectId and hold the chosen
                            // column values. A missing or non-list entry counts as unselected.
                            val gridAnswerList = gridAnswers[objectId] as? List<*>
                            val columnValue = question.gridRule?.columnValues?.getOrNull(j.index - 1)
                            val selected = gridAnswerList?.contains(columnValue) ?: false

                            val iconImageView = iconImageView(context, allowMultipleSelection, selected, iconSize)
                            iconImageView.layoutParams = iconLp
                            linearLayout.addView(iconImageView)
                        } ?: run {
                            val selected = false

                            val iconImageView = iconImageView(context, allowMultipleSelection, selected, iconSize)
                            iconImageView.layoutParams = iconLp
                            linearLayout.addView(iconImageView)
                        }
                    }
                }
            }
        }
    }

    private fun iconImageView(context: Context, allowMultipleSelection: Boolean, selected: Boolean, width: Int): RelativeLayout {
        val container = RelativeLayout(context)

        val iconImageView = ImageView(context)
        // The icon is 2px smaller than its cell and centered in it. The -1 is RelativeLayout.TRUE.
        val params = RelativeLayout.LayoutParams(width - 2, width - 2)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
        iconImageView.layoutParams = params

        container.addView(iconImageView)
        if(allowMultipleSelection) {
            if(selected) {
                iconImageView.setImageResource(R.drawable.btn_checkbox_choice_selected)
            } else {
                iconImageView.setImageResource(R.drawable.btn_checkbox_choice_normal)
            }
        } else {
            if(selected) {
                iconImageView.setImageResource(R.drawable.btn_single_choice_selected)
            } else {
                iconImageView.setImageResource(R.drawable.btn_single_choice_normal)
            }
        }
        return container
    }

    private fun getColor(colorId: Int, context: Context): Int {
        // The theme-aware getColor overload exists only from API 23.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.resources.getColor(colorId, context.theme)
        } else {
            return context.resources.getColor(colorId)
        }
    }

    companion object {
        fun from(parent: ViewGroup): GridViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemGridViewHolderBinding.inflate(inflater, parent, false)
            return GridViewHolder(binding)
        }
    }

}
