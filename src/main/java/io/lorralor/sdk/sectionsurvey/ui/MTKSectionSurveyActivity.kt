package io.lorralor.sdk.sectionsurvey.ui

import survey.adapter.SurveyQuestionAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.camera.RecordingDialogFragment
import app.cloud.AnswerQueue
import app.cloud.SurveyDataManager
import app.binding.SurveyBinding
import app.ui.ConfirmDialog
import dispatch.UiDispatcher
import app.survey.holder.QuestionViewHolder
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import java.io.File
import listeners.QuestionListener
import app.media.BaseMediaActivity
import app.media.SurveyPresenter
import app.media.SurveyView
import app.question.model.KmmModel
import app.question.model.SurveyQuestion
import o1.q_2
import paging.PagingType
import res.StringRes2
import app.upload.AnswerMessages
import app.upload.StringResources
import voice.VoiceRecordingDialog

class MTKSectionSurveyActivity : BaseMediaActivity(), SurveyView {

    companion object {
        const val EXTRA_IS_REQUIRED         = "EXTRA_IS_REQUIRED"
        const val INTERVIEW_RESULT_ANSWER   = "interview_result_answer"
        const val INTERVIEW_RESULT_TYPE     = "interview_result_type"
        const val REQUEST_RESULT_FROM_GRID  = 4997
        /**
         * Pixel threshold for keyboard detection; the gap must be strictly greater than this.
         */
        const val KEYBOARD_OPEN_CAP         = 300
    }

    private lateinit var binding: SurveyBinding
    private lateinit var presenter: SurveyPresenter

    private var verticalAdapter: SurveyQuestionAdapter? = null
    private var horizontalAdapter: SurveyQuestionAdapter? = null
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var listener: QuestionListener? = null
    private var suppressScroll = false
    private fun confirmExit() {
        // A required survey cannot be left by back or the toolbar; its navigation icon is also
        // removed in onCreate.
        if (!isRequired()) {
            // Confirmation is asked only when something has been selected.
            if (SurveyDataManager.hasSelectedItems()) {
                ConfirmDialog()
                    .setTitle(resources.getString(StringRes2.exitTitle))
                    .setBody(resources.getString(StringRes2.exitMessage))
                    .setConfirmAction { finish() }
                    .showIn(this)
            } else {
                finish()
            }
        }
    }

    public override fun finish() {
        super.finish()
        // Suppresses the exit animation.
        overridePendingTransition(0, 0)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RESULT_FROM_GRID) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val questionId      = data.getStringExtra("questionId")
                // A missing position defaults to 0.
                val positionInUIList= data.getIntExtra("position", 0)
                val question        = SurveyDataManager.findItemById(questionId)

                // Only one adapter exists for a given scroll type; the null one is skipped.
                verticalAdapter?.notifyItemChanged(positionInUIList)
                horizontalAdapter?.notifyItemChanged(positionInUIList)

                updateNavigationButtons()
                if (presenter.scrollType == PagingType.HORIZONTAL_PAGING) {
                    binding.navigationBar.showItem(presenter.packType, question)
                }
                updateTitle(question)
            }
        }
    }

    override fun onBackPressed() {
        confirmExit()
    }

    private fun isRequired(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_REQUIRED, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.navigationBarLayout.toolbar)
        binding.navigationBarLayout.toolbar?.setNavigationOnClickListener { confirmExit() }

        if (isRequired()) binding.navigationBarLayout.toolbar?.setNavigationIcon(null)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        presenter = SurveyPresenter().also { it.view = this; it.readIntent(intent) }

        // A fresh start loads the survey; a restore rebuilds it from the saved question id and
        // position.
        if (savedInstanceState == null) {
            binding.navigationBarLayout.showProgress()
            presenter.submitAnswers(null)
        } else {
            SurveyDataManager.section
            presenter.sectionId         = null
            // nextSectionId holds the id of the question on screen. It is saved and restored under
            // "currentQuestionId".
            presenter.nextSectionId     = savedInstanceState.getString("currentQuestionId")
            // setupSurvey resets presenter.scrollPosition to 0, so the saved position must be
            // restored after it, not before.
            setupSurvey()
            presenter.scrollPosition    = savedInstanceState.getInt("currentScrollPosition")
            val currentQuestion         = SurveyDataManager.findItemById(presenter.nextSectionId)
            ViewUtils.runOnMain {
                updateTitle(currentQuestion)
                binding.navigationBar.showItem(presenter.packType, currentQuestion)
                presenter.scrollPosition?.let {
                    binding.viewPager.setCurrentItem(it, true)
                    scrollToItem(it)
                }
                updateNavigationButtons()
            }
        }

        // A large gap between the root view and the visible frame means the soft keyboard is open
        binding.contentLayout.viewTreeObserver?.addOnGlobalLayoutListener {
            val r = Rect()
            binding.contentLayout.getWindowVisibleDisplayFrame(r)
            // For example, a 2000 px root with a visible frame 1200 px tall gives diff 800. That
            // is above KEYBOARD_OPEN_CAP, so the keyboard counts as visible.
            val diff = binding.contentLayout.rootView.height - (r.bottom - r.top)
            if (diff > KEYBOARD_OPEN_CAP) UiDispatcher.setKeyboardVisible(true)
            else UiDispatcher.setKeyboardVisible(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        UiDispatcher.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveInstanceState can run before presenter is assigned, and reading an unset lateinit
        // throws.
        if (::presenter.isInitialized) {
            outState.putString("currentQuestionId", presenter.nextSectionId)
            // Written only when non-null; on restore getInt then falls back to 0.
            presenter.scrollPosition?.let { outState.putInt("currentScrollPosition", it) }
        }
    }

    private fun showClearAnswersDialog() {
        val message: String
        if (presenter.scrollType == PagingType.HORIZONTAL_PAGING) {
            message = StringResources.getString2(this, "common_survey_msg_previous_answers_deleted_one_question_per_page")
        } else {
            message = StringResources.getString2(this, "common_survey_msg_previous_answers_deleted_scroll_view")
        }
        ConfirmDialog()
            .setBody(message)
            .setCancelText(StringResources.cancelText(this))
            .setConfirmAction {
                // Confirming reloads the pack; the dialog text states that previous answers are
                // deleted.
                presenter.loadPack()
            }
            .showIn(this)
    }

    private fun updateNavigationButtons() {
        // Horizontal paging uses the navigation bar; the bottom layout is hidden in that mode.
        if (presenter.scrollType == PagingType.HORIZONTAL_PAGING) return

        val hasAnswers = SurveyDataManager.hasAnswers()
        val canSubmit = SurveyDataManager.canSubmit()
        // The bottom bar is hidden when nothing is answered and submitting is not possible.
        if (!canSubmit && !hasAnswers) binding.layout?.visibility = View.GONE
        else {
            binding.layout?.visibility = View.VISIBLE
            showLoading()
            binding.roundLayout?.visibility = if (canSubmit) View.VISIBLE else View.GONE
        }

        binding.skipButton?.postHideProgress()

        ViewUtils.runDelayedSeconds(0.3f) {
            // hasAnswers is read now but applied 0.3 s later.
            binding.skipButton?.isEnabled = hasAnswers
        }
    }

    private fun showQuestion(newIndex: Int) {
        // Elvis binds tighter than >=, so a null adapter counts as 0 items and every index
        // returns. This also ignores -1 from Previous and the index past the last page from Next.
        if (newIndex < 0 || newIndex >= horizontalAdapter?.itemCount ?: 0) return
        // Entries that are not a ListItem are never navigated to.
        val item = horizontalAdapter?.getItemAt(newIndex) as? SurveyQuestionAdapter.ListItem ?: return

        binding.viewPager.setCurrentItem(newIndex, true)

        presenter.scrollPosition = newIndex
        binding.navigationBar.showItem(presenter.packType, item.model)
        // A model that is not a KmmModel leaves nextSectionId null.
        presenter.nextSectionId = (item.model as? KmmModel)?.objectId
        updateTitle(item.model)
    }

    fun setSuppressScroll(isSuppressed: Boolean) {
        suppressScroll = isSuppressed
    }

    override fun showError(e: Throwable) {
        ViewUtils.showToast(this, e.message, true)
        // Shared survey data is reset before leaving on an error.
        SurveyDataManager.reset()
        finish()
    }

    override fun scrollToItem(idx: Int) {
        var index = idx
        if (presenter.scrollType == PagingType.VERTICAL_SCROLL) binding.skipButton?.postHideProgress()
        else binding.navigationBar.setLoadingSpinner(false)

        binding.skipButton?.postHideProgress()
        // When AnswerMessages is available, the target position is one past idx. The horizontal
        // setup then also starts with no question shown.
        if (AnswerMessages.isAvailable()) index++
        if (presenter.scrollType == PagingType.HORIZONTAL_PAGING) {
            binding.viewPager.setCurrentItem(index, true)
            binding.viewPager.adapter?.notifyItemChanged(index)
        } else {
            smoothScroller?.targetPosition = index
            binding.recyclerView.layoutManager?.startSmoothScroll(smoothScroller)
            binding.recyclerView.adapter?.notifyItemChanged(index)
        }
    }

    override fun showProgressBar() {
        binding.navigationBarLayout.showProgress()
    }

    override fun hideProgressBar() {
        binding.navigationBarLayout.hideProgress()
    }

    fun showLoading() {
        binding.skipButton?.visibility = View.VISIBLE
    }

    fun updateTitle(question: Any?) {
        val count = SurveyDataManager.countItems()
        // Interview packs never show a title.
        if (presenter.packType == "interview") {
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } else if (question == null) {
            supportActionBar?.setDisplayShowTitleEnabled(true)
            // With no question, the title falls back to the first position.
            binding.navigationBarLayout.setTitleText("1 / $count")
        } else {
            // The title and progress stay unchanged when no neighbor is found.
            SurveyDataManager.findNeighbor(question)?.let {
                supportActionBar?.setDisplayShowTitleEnabled(true)
                binding.navigationBarLayout.setTitleText("${it.index} / $count")

                // Float division keeps the percentage: 3 answered of 12 gives 25, where integer
                // division would give 0.
                val progress = (AnswerQueue.answeredCount().toFloat() / count.toFloat() * 100).toInt()
                binding.navigationBarLayout.setProgressIndicatorProgress(progress)
            }
        }
    }

    override fun setupSurvey() {
        binding.navigationBar.setLoadingSpinner(false)
        updateNavigationButtons()
        updateTitle(null)
        if (presenter.sectionId != null) SurveyDataManager.section

        listener = (object : QuestionListener {
            override fun requestPermissions(requestCode: Int, permissions: Array<String>?, resultCallback: (Any?) -> Unit) { requestPermissionsWithCallback(requestCode, permissions, resultCallback) }
            override fun onPlayVideo(file: File?) { playVideo(file) }
            override fun onOpenGrid(question: SurveyQuestion, position: Int) {
                val intent = Intent(this@MTKSectionSurveyActivity, MtkGridQuestionScrollActivity::class.java)
                intent.putExtra("questionId", question.objectId)
                intent.putExtra("position", position)
                startActivityForResult(intent, REQUEST_RESULT_FROM_GRID)
            }

            override fun onRecordMedia(context: Context?, mediaType: String, baseUrl: String?, token: String?, questionFileName: File?, previeImageId: Int, callback: q_2<*, *, *, *>) {
                // Nothing is shown when context, baseUrl or questionFileName is null, or mediaType
                // is neither "video" nor "voice".
                if (context != null && baseUrl != null && questionFileName != null) {
                    if (mediaType == "video") {
                        RecordingDialogFragment(baseUrl, questionFileName, previeImageId, callback).also { it.isCancelable = false }
                            .show(supportFragmentManager, RecordingDialogFragment.TAG)
                        // Attaches the recording dialog now rather than on the next main-loop
                        // pass.
                        supportFragmentManager.executePendingTransactions()
                    } else if (mediaType == "voice") {
                        // Voice recording needs a token; a null token throws NullPointerException
                        // here.
                        val dialog = VoiceRecordingDialog(context, baseUrl, token!!, questionFileName, previeImageId, callback)
                        dialog.show()
                        dialog.setOnDismissListener {
                            setSuppressScroll(false)
                        }
                    }
                }
            }
        })

        // SNAP_TO_START aligns the target item's top with the top of the list.
        smoothScroller = object : LinearSmoothScroller(this) { override fun getVerticalSnapPreference(): Int = LinearSmoothScroller.SNAP_TO_START }

        when (presenter.scrollType) {
            PagingType.VERTICAL_SCROLL -> {
                presenter.scrollPosition = 0
                verticalAdapter = SurveyQuestionAdapter(this, false, listener, resultDispatcher) { question, position ->
                    presenter.nextSectionId = question.objectId
                    // Video and voice questions are rebound so the row reflects the new recording.
                    if (question.question == "video" || question.question == "voice") verticalAdapter?.notifyItemChanged(position)
                    if (SurveyDataManager.isPending) {
                        val viewHolder = binding.recyclerView.findViewHolderForAdapterPosition(position)
                        viewHolder?.let {
                            val byPassQuestionMessageHolder = it as QuestionViewHolder
                            byPassQuestionMessageHolder.bindStatusColor(applicationContext, question)
                        }
                    }
                    updateTitle(question)
                    updateNavigationButtons()
                }
                binding.recyclerView.adapter = verticalAdapter
                (binding.recyclerView.adapter as? SurveyQuestionAdapter)?.load()
                (binding.recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

                val layoutManager = LinearLayoutManager(this)
                binding.recyclerView.layoutManager = layoutManager

                binding.skipButton?.setOnClickListener { binding.skipButton?.postShowProgress(); presenter.bindAnswers() }
                binding.roundLayout?.setOnClickListener { showClearAnswersDialog() }

                binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val firstVisibleItemIndex = (binding.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                            val lastVisibleItemIndex = (binding.recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                            // The saved position is the last visible item, while the title follows
                            // the first visible item.
                            presenter.scrollPosition = lastVisibleItemIndex
                            // -1 means no item is laid out.
                            if (firstVisibleItemIndex != -1) {
                                val item = verticalAdapter?.getItemAt(firstVisibleItemIndex) as? SurveyQuestionAdapter.ListItem
                                updateTitle(item?.model)

                                // Refreshes the buttons near the end. With 10 items and first
                                // visible index 8, 10 <= 10 holds.
                                if ((binding.recyclerView.adapter?.itemCount ?: 0) <= firstVisibleItemIndex + 2) { updateNavigationButtons() }
                            }
                        }
                    }
                })
                binding.navigationBarLayout.hideProgress()
            }
            PagingType.HORIZONTAL_PAGING -> {
                binding.recyclerView.visibility = View.GONE
                binding.viewPager.visibility = View.VISIBLE
                binding.navigationBar.visibility = View.VISIBLE
                binding.layout?.visibility = View.GONE

                presenter.scrollPosition = 0
                horizontalAdapter = SurveyQuestionAdapter(this, true, listener, resultDispatcher) { question, position ->
                    presenter.nextSectionId = question.objectId
                    // A change on a page other than the visible one updates only nextSectionId,
                    // not the bar or title.
                    if (binding.viewPager.currentItem == position) {
                        if (question.question == "video" || question.question == "voice") horizontalAdapter?.notifyItemChanged(position)
                        binding.navigationBar.showItem(presenter.packType, question)
                        updateTitle(question)
                    }
                }
                binding.viewPager.adapter = horizontalAdapter
                horizontalAdapter?.load()
                // Swiping is off; pages change only through the navigation bar callbacks.
                binding.viewPager.isUserInputEnabled = false

                // Previous and next step by one page. The next-or-submit action submits on the
                // last item, and the final action shows the spinner before submitting.
                binding.navigationBar.setCallbacks({ showClearAnswersDialog() }, { showQuestion(binding.viewPager.currentItem - 1) },
                    { showQuestion(binding.viewPager.currentItem + 1) }, { item -> if (SurveyDataManager.isLastItem(item)) presenter.bindAnswers() else showQuestion(binding.viewPager.currentItem + 1) }, { binding.navigationBar.setLoadingSpinner(true); presenter.bindAnswers() })

                if (AnswerMessages.isAvailable()) {
                    binding.navigationBar.showItem(presenter.packType, null)
                    updateTitle(null)
                } else {
                    binding.navigationBar.showItem(presenter.packType, SurveyDataManager.getSurveyItems()?.firstOrNull())
                    updateTitle(SurveyDataManager.getSurveyItems()?.firstOrNull())
                }
                binding.navigationBarLayout.hideProgress()
            }
            else -> {}
        }
    }

    override fun finishWithAnswer(answer: List<Any?>?) {
        val data = Intent()

        // An empty list is treated like null; the result is still RESULT_OK but carries no extras.
        answer?.let { if (it.isEmpty()) null else it }?.let {
            // The cast selects the Serializable putExtra overload, so the list must be an
            // ArrayList.
            data.putExtra(INTERVIEW_RESULT_ANSWER, it as ArrayList<*>)
            data.putExtra(INTERVIEW_RESULT_TYPE, "surveyQuestion")
        }

        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
