/*
 * Base holder for survey question rows; it looks up the shared title, subtitle, error, status and
 * media views by id once, at construction. Subclasses call bindItem, then bindMedia, then
 * bindHeader. bindItem resets the subtitle, hides the error and stores the image and video URLs in
 * fields, and bindMedia later reads those fields. Setting disabled makes bindMedia, bindHeader and
 * bindStatusColor return without changing any view, so whatever an earlier bind showed stays on
 * screen.
 */
package app.survey.holder

import surveyres.ViewIds
import app.cloud.AnswerQueue
import app.cloud.SurveyDataManager
import app.question.model.SurveyQuestion
import app.upload.AnswerMessages
import app.upload.MiscUtils
import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import diagnostics.ErrorLogger
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.util.ViewUtils
import commonres.ColorRes
import commonres.StringRes2
import textutil.TextBinder

abstract class QuestionViewHolder (
    val rootView: View,
) : RecyclerView.ViewHolder(rootView) {
    /**
     * These lookups run in the constructor, so every subclass layout must contain the ids assigned
     * to non-null properties; scrollView and roundCornerLayout are nullable and may be absent.
     */
    protected val titleView: TextView = rootView.findViewById(ViewIds.questionTitle)
    private val subtitleView: TextView = rootView.findViewById(ViewIds.questionSubtitle)
    private val errorView: TextView = rootView.findViewById(ViewIds.questionError)
    protected val statusView: TextView = rootView.findViewById(ViewIds.answerStatus)
    var disabled = false
    /**
     * Written by bindQuestion and read later by bindMedia, so these fields carry state from one
     * call to the other.
     */
    private var imageUrl: String? = null
    private var videoUrl: String? = null
    private var videoThumbnailUrl: String? = null
    private val attachedImageView: MTKAttachedImageView = rootView.findViewById(ViewIds.attachedImage)
    private val videoThumbnailView: MTKVideoThumbnailView = rootView.findViewById(ViewIds.videoThumbnail)
    val scrollView: ScrollView? = rootView.findViewById(ViewIds.scrollView)
    val roundCornerLayout: MTKRoundCornerLayout? = rootView.findViewById(ViewIds.roundCornerLayout)

    private fun bindQuestion(question: SurveyQuestion?) {
        // Only the first grid question is passed to ErrorLogger, and only when the list is not
        // empty.
        question?.gridQuestions?.let {
            if (it.isNotEmpty()) ErrorLogger.log(it[0])
        }

        question?.page
        TextBinder.setText(subtitleView, null)
        question?.page
        imageUrl = MiscUtils.rewriteAdminUrl(null)
        question?.page
        videoUrl = MiscUtils.rewriteAdminUrl(null)
        question?.page
        videoThumbnailUrl = MiscUtils.rewriteAdminUrl(null)
        // The error text is hidden on each bind, so a recycled holder does not show an earlier
        // row's error.
        errorView.setVisibility(View.GONE)
    }

    fun bindMedia() {
        if (disabled) {
            return
        }
        // Image and video are handled separately: an image URL loads through resolveUrl, and a
        // non-blank video URL shows either a thumbnail tied to the video or the video alone.
        if (imageUrl != null || videoUrl != null) {
            imageUrl?.let {
                ViewUtils.resolveUrl(it) { url: String -> attachedImageView.setImage(url, true) }
            }
            if (videoUrl != null && !videoUrl!!.isBlank()) {
                // A non-blank thumbnail URL shows that image linked to the video; otherwise the
                // video is shown directly.
                if (videoThumbnailUrl != null && !videoThumbnailUrl!!.isBlank()) {
                    videoThumbnailView.showImage(videoThumbnailUrl!!, videoUrl!!)
                } else {
                    videoThumbnailView.showVideo(videoUrl!!)
                }
            }
        } else {
            // Both media views are hidden only when neither the image URL nor the video URL is
            // set; a thumbnail URL on its own does not count.
            attachedImageView.setVisibility(View.GONE)
            videoThumbnailView.setVisibility(View.GONE)
        }
    }

    fun bindItem(item: Any?) {
        bindQuestion(item as SurveyQuestion)
        // The optional scroll view has its vertical scroll bar turned off on every bind.
        scrollView?.setVerticalScrollBarEnabled(false)
    }

    fun bindHeader(context: Context, question: SurveyQuestion?) {
        if (disabled) {
            return
        }
        // This is true only for a non-null question whose isEnabled is false, so a null question
        // gets no label. A disabled question gets "(" + label + ")" appended to its title.
        val answerStatusText = when (question?.isEnabled == false) {
            true -> "(" + context.resources.getString(StringRes2.disabledLabel) + ")"
            else -> ""
        }

        titleView.setText(
            context.resources.getString(StringRes2.questionLabel) + " " + SurveyDataManager.itemLabel(question) + " " + answerStatusText
        )
        // An "info" question overwrites the numbered title that was just set with the info title.
        if(question?.question == "info") {
            titleView.setText(context.getString(StringRes2.infoTitle))
        }

        statusView.setVisibility(View.VISIBLE)
        // The status color is set before its text, and both are refreshed on every header bind.
        bindStatusColor(context, question)
        statusView.setText(AnswerMessages.getAnswerMessage(context, question))
    }

    fun bindStatusColor(context: Context, question: SurveyQuestion?) {
        if (disabled) {
            return
        }

        statusView.setTextColor(
            context.getColor(
                when(SurveyDataManager.isPending() && !AnswerQueue.isQueued(question)) {
                    true -> ColorRes.highlightText
                    else -> ColorRes.primaryText
                }
            )
        )
    }
}
