package io.lorralor.sdk.sectionsurvey.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.sectionsurvey.databinding.ItemAssetViewHolderBinding
import io.lorralor.sdk.sectionsurvey.databinding.ItemInfoViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ConstantSumViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.GridViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ImageUploadViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.LikertViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.MultipleChoiceViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.OpenEndViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RangeViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.RankOrderViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.SmileyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VideoViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.VoiceViewHolder
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * The section's items (KmmSurveyDataManager.dataObjects: its questions, grids and assets), one
 * view holder each by question type, for the vertical list and (fullPage: each item fills its
 * page) the horizontal pager alike.
 * answered hears each answer change with the question and its position.
 */
class MTKSectionSurveyAdapter(
    private val context: Context,
    private val fullPage: Boolean,
    private val cellListener: OnCellListener?,
    private val answered: (KmmSurveyQuestion, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Any> = emptyList()

    /** Takes the section's items as they are now. */
    fun load() {
        items = KmmSurveyDataManager.dataObjects ?: emptyList()
        notifyDataSetChanged()
    }

    fun getItemAt(position: Int): Any? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item !is KmmSurveyQuestion) return ASSET
        if (item.gridQuestions != null) return GRID
        return when (item.questionType) {
            "multipleChoice" -> CHOICE
            "openEnd" -> OPEN_END
            "range" -> RANGE
            "imageUpload" -> IMAGE
            "video" -> VIDEO
            "voice" -> VOICE
            "likert" -> LIKERT
            "smiley" -> SMILEY
            "rankOrder" -> RANK
            "fillBlank" -> CONSTANT_SUM
            else -> INFO
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createHolder(parent, viewType).also {
        if (fullPage) it.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun createHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        GRID -> GridViewHolder.from(parent)
        CHOICE -> MultipleChoiceViewHolder.from(parent)
        OPEN_END -> OpenEndViewHolder.from(parent)
        RANGE -> RangeViewHolder.from(parent)
        IMAGE -> ImageUploadViewHolder.from(parent)
        VIDEO -> VideoViewHolder.from(parent)
        VOICE -> VoiceViewHolder.from(parent)
        LIKERT -> LikertViewHolder.from(parent)
        SMILEY -> SmileyViewHolder.from(parent)
        RANK -> RankOrderViewHolder.from(parent)
        CONSTANT_SUM -> ConstantSumViewHolder.from(parent)
        INFO -> BaseScrollSurveyViewHolder(ItemInfoViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)
        else -> BaseScrollSurveyViewHolder(ItemAssetViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent, false).root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val changed: (KmmSurveyQuestion) -> Unit = { answered(it, holder.adapterPosition) }
        when (holder) {
            is GridViewHolder -> holder.onBind(context, cellListener, item as KmmSurveyQuestion, position)
            is MultipleChoiceViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is OpenEndViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is RangeViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is ImageUploadViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, cellListener, changed)
            is VideoViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, cellListener, changed)
            is VoiceViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, cellListener?.let { QuestionCellListener(it, item) }, changed)
            is LikertViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is SmileyViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is RankOrderViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is ConstantSumViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, changed)
            is BaseScrollSurveyViewHolder -> {
                holder.setHeaderArea(item)
                holder.setAttachmentInteractions(context)
                if (item is KmmSurveyQuestion) holder.setQuestionNumberAndGuideText(context, item)
            }
        }
    }

    private companion object {
        const val ASSET = 0
        const val GRID = 1
        const val CHOICE = 2
        const val OPEN_END = 3
        const val RANGE = 4
        const val IMAGE = 5
        const val VIDEO = 6
        const val LIKERT = 7
        const val SMILEY = 8
        const val RANK = 9
        const val CONSTANT_SUM = 10
        const val INFO = 11
        const val VOICE = 12
    }

    /** The voice item's recording request, handed on with the item's question: the sheet records for it. */
    private class QuestionCellListener(private val listener: OnCellListener, private val question: KmmSurveyQuestion) : OnCellListener by listener {
        override fun onRequestPermissions(requestCode: Int, permissions: Array<String>, callback: (String?, String?, String?, Double?) -> Unit, question: KmmSurveyQuestion?) =
            listener.onRequestPermissions(requestCode, permissions, callback, question ?: this.question)
    }
}
