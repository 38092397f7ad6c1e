package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.R as CommonR
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util.notBlankLet
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import io.lorralor.sharedmodule.utils.KmmSurveyUtil

/**
 * Shared header and attachment binding for scroll-style survey items. The URL fields hold values
 * from the last bound item, so setAttachmentInteractions has to run after setHeaderArea.
 */
open class BaseScrollSurveyViewHolder(val view : View) : RecyclerView.ViewHolder(view) {

    private var attachedImageURL: String? = null
    private var attachedVideoURL: String? = null
    private var attachedVideoThumbnailURL: String? = null

    private val questionNumLabel = view.findViewById<TextView>(R.id.tv_question_num)!!
    private val questionTitleLabel = view.findViewById<TextView>(R.id.tv_question_title)!!
    private val descriptionLabel = view.findViewById<TextView>(R.id.tv_description)!!
    private val guidelabel = view.findViewById<TextView>(R.id.tv_question_guide_description)!!
    val attachedImageView = view.findViewById<MTKAttachedImageView>(R.id.attached_image_view)!!
    private val attachedVideoView = view.findViewById<MTKVideoThumbnailView>(R.id.attached_video_thumbnail)!!
    val scrollView = view.findViewById<ScrollView>(R.id.scroll_view)
    val mainContainer = view.findViewById<MTKRoundCornerLayout>(R.id.main_container)

    fun setHeaderArea(item: Any?) {
        // Any item that is not a section or an asset is cast to a question, so a null item or
        // another type throws here.
        when (item) {
            is KmmSurveySection -> {
                setSectionHeader(item)
            }
            is KmmSectionAsset -> {
                setSectionAsset(item)
            }
            else -> {
                // question
                setQuestionHeader(item as KmmSurveyQuestion)
            }
        }
        this.scrollView?.isVerticalScrollBarEnabled = false
    }

    private fun setQuestionHeader(question: KmmSurveyQuestion?) {
        // For grid questions, the title and media come from the first grid row, not from
        // question.question.
        if(question?.gridQuestions?.isNotEmpty() == true) {
            HtmlUtil.setHTMLString(this.questionTitleLabel, question.gridQuestions?.get(0)?.getLocalizedText())

            this.attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(question.gridQuestions?.get(0)?.attachedImageURL)
            this.attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(question.gridQuestions?.get(0)?.attachedVideoURL)
            this.attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(question.gridQuestions?.get(0)?.attachedVideoThumbnailURL)

        } else {
            HtmlUtil.setHTMLString(this.questionTitleLabel, question?.question?.getLocalizedText())

            this.attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedImageURL)
            this.attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedVideoURL)
            this.attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedVideoThumbnailURL)
        }

        // Questions never show the section description.
        this.descriptionLabel.visibility = View.GONE
    }

    private fun setSectionHeader(section: KmmSurveySection?) {
        this.questionTitleLabel.text = section?.getLocalizedTitle()
        HtmlUtil.setHTMLString(this.descriptionLabel, section?.getLocalizedDesc())

        this.descriptionLabel.visibility = View.VISIBLE
        this.questionNumLabel.visibility = View.GONE
        this.guidelabel.visibility = View.GONE

        this.attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedImageURL)
        this.attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedVideoURL)
        this.attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedVideoThumbnailURL)
    }

    /**
     * Assets show only the description and media. The title, number and guide labels are hidden.
     */
    private fun setSectionAsset(asset: KmmSectionAsset?) {
        this.questionTitleLabel.visibility = View.GONE
        this.questionNumLabel.visibility = View.GONE
        this.guidelabel.visibility = View.GONE

        HtmlUtil.setHTMLString(this.descriptionLabel, asset?.getLocalizedDesc())
        this.descriptionLabel.visibility = View.VISIBLE

        this.attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedImageURL)
        this.attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedVideoURL)
        this.attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedVideoThumbnailURL)
    }

    fun setAttachmentInteractions(context: Context?) {
        // Only null URLs hide both views. Blank strings fall through, so neither view is loaded
        // and their current visibility stays as it was.
        if(this.attachedImageURL == null && this.attachedVideoURL == null) {
            this.attachedImageView.visibility = View.GONE
            this.attachedVideoView.visibility = View.GONE
        } else {
            this.attachedImageURL?.notBlankLet { imageUrl ->
                this.attachedImageView.loadImageFrom(imageUrl, true)
            }
            // Inside this chain `this` is the video URL, so holder members need the qualified
            // this.
            this.attachedVideoURL?.run {
                if (this.isNotBlank())
                    this
                else
                    null
            }?.apply {
                // A non-blank thumbnail URL is used directly. Otherwise the view gets only the
                // video URL.
                this@BaseScrollSurveyViewHolder.attachedVideoThumbnailURL?.run {
                    if (this.isNotBlank())
                        this
                    else
                        null
                }?.let { thumbnailUrl ->
                    this@BaseScrollSurveyViewHolder.attachedVideoView.loadThumbnailFrom(thumbnailUrl, this)
                } ?: run {
                    this@BaseScrollSurveyViewHolder.attachedVideoView.loadThumbnailFrom(this)
                }
            }
        }
    }

    fun setQuestionNumberAndGuideText(context: Context, question: KmmSurveyQuestion?) {
        // Only an explicit false marks a question optional. A null question or a null isRequired
        // counts as required.
        val titleStr = if (question?.isRequired == false) {
            "(" + context.resources.getString(CommonR.string.common_text_optional) + ")"
        } else ""

        // For number 3, an optional question reads "<question text> 3 (<optional text>)". A
        // required one ends in a trailing space instead.
        val headerStr = "${context.resources.getString(CommonR.string.common_text_question)} " +
                "${KmmSurveyDataManager.getCurrentQuestionNumber(question)} $titleStr"
        this.questionNumLabel.text = headerStr

        // Info items replace the numbered header entirely.
        if(question?.questionType == "info") {
            this.questionNumLabel.text = context.getString(CommonR.string.common_text_information)
        }

        this.guidelabel.visibility = View.VISIBLE
        updateGuideLabelColor(context, question)

        var text = KmmSurveyUtil.getGuideDescription(context, question)
        this.guidelabel.text = text
    }

    fun updateGuideLabelColor(context: Context, question: KmmSurveyQuestion?) {
        // The guide is red only while invalid-question check mode is on and validation fails.
        // Every other path uses the primary color.
        if(KmmSurveyDataManager.isInvalidQuestionCheckMode) {
            val result = KmmSurveyValidationManager.validateOnSurveyQuestion(question)
            if(!result) {
                guidelabel.setTextColor(context.getResources().getColor(CommonR.color.baseRedColor))
            } else {
                guidelabel.setTextColor(context.getResources().getColor(CommonR.color.primaryColor))
            }
        } else {
            guidelabel.setTextColor(context.getResources().getColor(CommonR.color.primaryColor))
        }
    }

}
