/*
 * Turns survey data into rows of a RecyclerView and builds and fills a view holder for each kind
 * of question. loadQuestions fetches the items on a background coroutine, keeps only
 * SurveyQuestion models and may put a section row first, then hands the list to submitList on the
 * main thread. getItemViewType turns each row's question string into a view-type constant, and
 * onCreateViewHolder builds the matching holder and sizes it by fullWidth. onBindViewHolder works
 * out the same type again, casts both the holder and the model to match, and connects
 * clickListener with the row position. QuestionDiffCallback compares rows by key for identity and
 * by model equality for content.
 */
package survey.adapter

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.cloud.SurveyDataManager
import app.mediapicker.MediaPicker
import app.question.model.KmmSurveySection
import app.question.model.SurveyQuestion
import app.survey.holder.CallbackQuestionViewHolder
import app.survey.holder.ChoiceQuestionHolder
import app.survey.holder.CompactViewHolder
import app.survey.holder.EmptyViewHolder
import app.survey.holder.GridQuestionViewHolder
import app.survey.holder.InfoMessageViewHolder
import app.survey.holder.InfoQuestionViewHolder
import app.survey.holder.MediaQuestionViewHolder
import app.survey.holder.MultipleChoiceViewHolder
import app.survey.holder.QuestionViewHolder
import app.survey.holder.RankOrderViewHolder
import app.survey.holder.SimpleQuestionViewHolder
import app.survey.holder.TextInputViewHolder
import app.survey.holder.TextQuestionHolder
import app.survey.holder.TextQuestionViewHolder
import app.survey.holder.VideoQuestionHolder
import app.upload.AnswerMessages
import io.lorralor.sharedmodule.model.KmmSectionAsset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import survey.listener.QuestionListener
import survey.resource.ColorRes

/**
 * roundCorners is not used for drawing here: onCreateViewHolder passes it to setDisabled on each
 * QuestionViewHolder it creates.
 */
class SurveyQuestionAdapter(
    private val activity: Activity,
    private val fullWidth: Boolean,
    private val roundCorners: Boolean,
    private val style: QuestionListener?,
    private val mediaPicker: MediaPicker?,
    val clickListener: ((SurveyQuestion, Int) -> Unit)?
) : ListAdapter<SurveyQuestionAdapter.ListItem, RecyclerView.ViewHolder>(QuestionDiffCallback()) {

    /**
     * loadQuestions runs its fetch and mapping on this Default-dispatcher scope, so the work stays
     * off the main thread.
     */
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Default)

    /**
     * Convenience constructor that sets roundCorners to false and requires a non-null MediaPicker.
     */
    constructor(
        activity: Activity,
        fullWidth: Boolean,
        style: QuestionListener?,
        mediaPicker: MediaPicker,
        clickListener: ((SurveyQuestion, Int) -> Unit)?,
    ) : this(activity, fullWidth, false, style, mediaPicker, clickListener)

    /**
     * Every holder built in onCreateViewHolder passes through here once. When fullWidth is false
     * the cast has no check, so the holder must be a QuestionViewHolder. When fullWidth is true,
     * other holder types are returned unchanged.
     */
    private fun adjustHolder(viewHolder: RecyclerView.ViewHolder): RecyclerView.ViewHolder {
        if (!fullWidth) {
            (viewHolder as QuestionViewHolder).scrollView?.setPadding(0, 0, 0, 0)
            // EmptyViewHolder only has its scroll padding cleared and keeps its own background,
            // while every other narrow holder gets the round-corner background color.
            if (viewHolder !is EmptyViewHolder) {
                (viewHolder as QuestionViewHolder).roundCornerLayout?.updateBackgroundColor(
                    activity.getColor(
                        ColorRes.roundCornerBackground
                    )
                )
            }
        } else if (viewHolder is QuestionViewHolder) {
            // The same params object is changed in place and then assigned back, because assigning
            // layoutParams is what makes the view lay itself out again with MATCH_PARENT in both
            // directions.
            val layoutParams = viewHolder.rootView.layoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            viewHolder.rootView.layoutParams = layoutParams
        }
        return viewHolder
    }

    fun loadQuestions() {
        scope.launch {
            // mapNotNull drops every item that is not a SurveyQuestion. Creating a Question row
            // reads question.id with !!, so a question with no id throws inside this coroutine.
            val surveyItems = SurveyDataManager.getSurveyItems()?.mapNotNull {
                when (it) {
                    is SurveyQuestion -> ListItem.Question(it)
                    else -> null
                }
            }
            var mappedItems: List<ListItem>? = surveyItems

            // apply runs only when getSurveyItems returned a list, so a null result submits
            // nothing and the rows already shown stay on screen.
            surveyItems?.apply {
                // When messages are available, the section row goes first. For example, [Q1, Q2]
                // becomes [Section, Q1, Q2], and position 0 then gets the EMPTY view type.
                // getSection() must return non-null here or the !! throws.
                if (AnswerMessages.isAvailable()) {
                    mappedItems = listOf(ListItem.Section(SurveyDataManager.getSection()!!)) + this
                }
                // The var is copied to a val so that the list handed to the main-thread block is
                // fixed at this point. submitList is called on Dispatchers.Main because
                // ListAdapter expects list updates on the main thread.
                val items = mappedItems
                withContext(Dispatchers.Main) { submitList(items) }
            }
        }
    }

    /**
     * getItem throws for a position outside the current list; this method returns null in that
     * case instead.
     */
    fun getItemAt(position: Int): ListItem? {
        return try {
            getItem(position)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Any question string not listed below, or any model other than SurveyQuestion or KmmSurveySection, throws
     * IllegalArgumentException.
     */
    override fun getItemViewType(position: Int): Int {

        // Unknown question strings throw here, and the same exception also reaches
        // onBindViewHolder, which calls this method again.
        val baseModel = getItem(position)

        return when (val it = baseModel.model) {
            is SurveyQuestion -> when (it.question) {
                "fillBlank" -> FILL_BLANK
                "info" -> QUESTION_INFO
                "smiley" -> SMILEY
                "likert" -> LIKERT
                "range" -> RANGE
                "openEnd" -> OPEN_END
                "rankOrder" -> RANK_ORDER
                "multipleChoice" -> {
                    it.choiceType
                    QUESTION_CHOICE
                }
                "grid" -> QUESTION_GRID
                "imageUpload" -> QUESTION_MEDIA
                "video" -> QUESTION_VIDEO
                "voice" -> QUESTION_VOICE
                else -> throw IllegalArgumentException("Wrong type of file")
            }
            is KmmSurveySection -> EMPTY
            else -> throw IllegalArgumentException("Wrong type of file")
        }
    }

    /**
     * Each view type maps to one holder class. A type not listed throws ClassCastException with
     * the type number in the message.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = when (viewType) {
            FILL_BLANK -> adjustHolder(TextQuestionViewHolder.create(parent))
            INFO -> adjustHolder(InfoQuestionViewHolder.create(parent))
            OPEN_END -> adjustHolder(TextInputViewHolder.create(parent))
            QUESTION_CHOICE -> adjustHolder(MultipleChoiceViewHolder.create(parent))
            QUESTION_MEDIA -> adjustHolder(MediaQuestionViewHolder.create(parent))
            QUESTION_VOICE -> adjustHolder(TextQuestionHolder.create(parent))
            QUESTION_VIDEO -> adjustHolder(VideoQuestionHolder.create(parent))
            QUESTION_GRID -> adjustHolder(GridQuestionViewHolder.create(parent))
            RANK_ORDER -> adjustHolder(RankOrderViewHolder.create(parent))
            SMILEY -> adjustHolder(CompactViewHolder.create(parent))
            LIKERT -> adjustHolder(ChoiceQuestionHolder.create(parent))
            RANGE -> adjustHolder(CallbackQuestionViewHolder.create(parent))
            EMPTY -> adjustHolder(EmptyViewHolder.create(parent))
            QUESTION_SIMPLE -> adjustHolder(SimpleQuestionViewHolder.create(parent))
            QUESTION_INFO -> adjustHolder(InfoMessageViewHolder.create(parent))
            else -> throw ClassCastException("Unknown viewType $viewType")
        }
        (viewHolder as? QuestionViewHolder)?.setDisabled(roundCorners)
        // The holder returned is the one adjustHolder changed, so layout sizing is done once at
        // creation and not again at each bind.
        return viewHolder
    }

    /**
     * The type is worked out again from the current item rather than read from the holder. The
     * casts below depend on the item at this position still mapping to the type the holder was
     * created for.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            EMPTY -> (holder as EmptyViewHolder).bind(activity, getItem(position).model as KmmSurveySection)
            // Each callback captures position at bind time, so clickListener receives the index
            // the row had when it was last bound.
            FILL_BLANK -> (holder as TextQuestionViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            INFO -> (holder as InfoQuestionViewHolder).bind(activity, getItem(position).model as KmmSectionAsset)
            OPEN_END -> (holder as TextInputViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            QUESTION_CHOICE -> (holder as MultipleChoiceViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            // With no mediaPicker, the media holder is left unbound and keeps whatever it showed
            // before.
            QUESTION_MEDIA -> mediaPicker?.let {
                (holder as MediaQuestionViewHolder).bind(
                    activity,
                    getItem(position).model as SurveyQuestion,
                    it
                ) { clickListener?.invoke(it, position) }
            }
            QUESTION_VOICE -> (holder as TextQuestionHolder).bind(activity, getItem(position).model as SurveyQuestion, style) {
                clickListener?.invoke(it, position)
            }
            QUESTION_VIDEO -> (holder as VideoQuestionHolder).bind(activity, getItem(position).model as SurveyQuestion, style) {
                clickListener?.invoke(it, position)
            }
            // The grid holder takes the position directly and gets no click callback, so
            // clickListener is never called for grid rows.
            QUESTION_GRID -> (holder as GridQuestionViewHolder).bindGrid(
                activity,
                style,
                getItem(position).model as SurveyQuestion,
                position
            )
            RANK_ORDER -> (holder as RankOrderViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            SMILEY -> (holder as CompactViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            LIKERT -> (holder as ChoiceQuestionHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            RANGE -> (holder as CallbackQuestionViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            QUESTION_SIMPLE -> (holder as SimpleQuestionViewHolder).bind(activity, getItem(position).model as SurveyQuestion) {
                clickListener?.invoke(it, position)
            }
            // Info messages are bound without a callback, so taps on them never reach
            // clickListener.
            QUESTION_INFO -> (holder as InfoMessageViewHolder).bind(activity, getItem(position).model as SurveyQuestion)
            else -> {}
        }
    }

    /**
     * When keys match, DiffUtil treats the rows as the same item and then calls areContentsTheSame
     * to decide whether to bind it again.
     */
    class QuestionDiffCallback : DiffUtil.ItemCallback<ListItem>() {
        override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            return oldItem.key == newItem.key
        }

        override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
            // Compares with the models' own equals, so a rebind happens only when SurveyQuestion
            // or KmmSurveySection equality reports a difference.
            return oldItem.model == newItem.model
        }
    }

    /**
     * Each row wraps one model and gives DiffUtil a stable key; model is what the bind casts read.
     */
    sealed class ListItem {

        abstract val key: String
        abstract val model: Any?

        data class Question(val question: SurveyQuestion) : ListItem() {
            // The !! makes a question without an id throw as soon as its row is built.
            override val key = question.id!!
            override val model = question
        }

        data class Section(val section: KmmSurveySection) : ListItem() {
            /**
             * Every section row has this same constant key, so a section in the old list is
             * matched with the section in the new list.
             */
            override val key = ""
            override val model = section
        }
    }

    /**
     * View-type ids; getItemViewType, onCreateViewHolder and onBindViewHolder must agree on them,
     * and each must be distinct.
     */
    companion object {
        private const val QUESTION_CHOICE = 3
        private const val OPEN_END = 4
        private const val RANK_ORDER = 5
        private const val RANGE = 6
        private const val LIKERT = 7
        private const val SMILEY = 8
        private const val QUESTION_GRID = 9
        private const val QUESTION_MEDIA = 10
        private const val EMPTY = 0
        private const val INFO = 1
        private const val QUESTION_VIDEO = 13
        private const val QUESTION_VOICE = 14
        private const val FILL_BLANK = 15
        private const val QUESTION_SIMPLE = 16
        private const val QUESTION_INFO = 17
    }
}
