package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.lorralor.sdk.common.R as CommonR
import io.lorralor.sdk.common.custom.widget.MTKPopup
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.databinding.ActivityScrollSurveyBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.MTKSectionSurveyAdapter
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmParseCloud
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmSurveyCompletion
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import java.io.File

class MTKSectionSurveyActivity : AppCompatActivity(), MTKSectionSurveyContract.View, OnCellListener {

    companion object {
        const val EXTRA_IS_REQUIRED         = "EXTRA_IS_REQUIRED"
        const val INTERVIEW_RESULT_ANSWER   = "interview_result_answer"
        const val INTERVIEW_RESULT_TYPE     = "interview_result_type"
        const val REQUEST_RESULT_FROM_GRID  = 4997
        const val REQUEST_PICK_MEDIA        = 4999
        /** The voice item's request for the microphone; its recording sheet follows. */
        const val REQUEST_RECORD_VOICE      = 9985
        /**
         * Pixel threshold for keyboard detection; the gap must be strictly greater than this.
         */
        const val KEYBOARD_OPEN_CAP         = 300
    }

    private lateinit var binding: ActivityScrollSurveyBinding
    private lateinit var presenter: MTKSectionSurveyPresenter

    private var adapter: MTKSectionSurveyAdapter? = null
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var suppressScroll = false
    private var permissionCallback: ((String?, String?, String?, Double?) -> Unit)? = null
    /** The question of the item waiting for the permissions. */
    private var permissionQuestion: KmmSurveyQuestion? = null
    /** Set by an item while its recording sheet is being opened, so a second tap opens no second one; cleared when the sheet goes. */
    var initDialogInProgress = false
    /** The item waiting for the picker: its question, the kind of file asked for and its callback. */
    private var pickRequest: Triple<KmmSurveyQuestion, String, (List<Map<String, Any>>?) -> Unit>? = null

    override val context: Context
        get() = this

    private fun confirmExit() {
        // A required survey cannot be left by back or the toolbar; its navigation icon is also
        // removed in onCreate.
        if (!isRequired()) {
            // Confirmation is asked only when something has been answered.
            if (KmmSurveyDataManager.didEngageAnyQuestions()) {
                MTKPopup()
                    .setTitleText(getString(CommonR.string.common_text_exit_title))
                    .setBodyText(getString(CommonR.string.common_text_exit_message))
                    .setConfirmBlock { finish() }
                    .showWithContext(this)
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
        if (requestCode == REQUEST_PICK_MEDIA) {
            val (question, type, callback) = pickRequest ?: return
            pickRequest = null
            // Cancelling the picker leaves the item as it was; a picked file is uploaded and becomes the answer.
            val uri = data?.data
            if (resultCode == Activity.RESULT_OK && uri != null) presenter.uploadPickedMedia(question, type, uri, callback) else callback(null)
        }
        if (requestCode == REQUEST_RESULT_FROM_GRID) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val questionId      = data.getStringExtra("questionId")
                // A missing position defaults to 0.
                val positionInUIList= data.getIntExtra("position", 0)
                val question        = KmmSurveyDataManager.getSurveyQuestionWithId(questionId)

                adapter?.notifyItemChanged(positionInUIList)
                updateNavigationButtons()
                if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) {
                    binding.navigationButtons.showItem(presenter.packType, question)
                }
                updateTitle(question)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val callback = permissionCallback ?: return
        permissionCallback = null
        // Recording starts only with every permission granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) openRecordingDialog(requestCode, permissionQuestion, callback)
        else initDialogInProgress = false
    }

    override fun onBackPressed() {
        confirmExit()
    }

    private fun isRequired(): Boolean {
        return intent.getBooleanExtra(EXTRA_IS_REQUIRED, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScrollSurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarLayout.toolbar)
        binding.toolbarLayout.toolbar?.setNavigationOnClickListener { onNavigationClicked() }
        supportActionBar?.setDisplayShowTitleEnabled(false)

        presenter = MTKSectionSurveyPresenter().also { it.view = this; it.init(intent) }

        // A fresh start loads the survey; a restore rebuilds it from the saved question id and
        // position.
        if (savedInstanceState == null) {
            showLoadingIndicator()
            presenter.getSurveysQuestions(null)
        } else {
            presenter.currentSectionId = KmmSurveyDataManager.section?.objectId
            presenter.currentQuestionId = savedInstanceState.getString("currentQuestionId")
            // setupSurvey resets the scroll position to 0, so the saved position must be restored
            // after it, not before.
            setupSurvey()
            presenter.currentScrollPosition = savedInstanceState.getInt("currentScrollPosition")
            val currentQuestion = KmmSurveyDataManager.getSurveyQuestionWithId(presenter.currentQuestionId)
            ViewUtils.runOnMain {
                updateTitle(currentQuestion)
                binding.navigationButtons.showItem(presenter.packType, currentQuestion)
                presenter.currentScrollPosition?.let { scrollToPosition(it) }
                updateNavigationButtons()
            }
        }

        // A large gap between the root view and the visible frame means the soft keyboard is open
        binding.viewRoot.viewTreeObserver?.addOnGlobalLayoutListener {
            val r = Rect()
            binding.viewRoot.getWindowVisibleDisplayFrame(r)
            // For example, a 2000 px root with a visible frame 1200 px tall gives diff 800. That
            // is above KEYBOARD_OPEN_CAP, so the keyboard counts as visible.
            val diff = binding.viewRoot.rootView.height - (r.bottom - r.top)
            MTKKeyboardAppearance.setKeyboardVisible(diff > KEYBOARD_OPEN_CAP)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MTKKeyboardAppearance.clear()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveInstanceState can run before presenter is assigned, and reading an unset lateinit
        // throws.
        if (::presenter.isInitialized) {
            outState.putString("currentQuestionId", presenter.currentQuestionId)
            // Written only when non-null; on restore getInt then falls back to 0.
            presenter.currentScrollPosition?.let { outState.putInt("currentScrollPosition", it) }
        }
    }

    /**
     * The toolbar's navigation: in a section after the pack's first it goes back to the previous
     * section (its answers here are deleted, which the dialog says); in the first it leaves.
     */
    private fun onNavigationClicked() {
        if (hasPrevSection()) showPrevSectionDialog() else confirmExit()
    }

    private fun hasPrevSection(): Boolean = presenter.packType != "interview" && (KmmSurveyDataManager.section?.sectionSequence ?: 0) > 0

    private fun updateNavigationIcon() {
        when {
            hasPrevSection() -> binding.toolbarLayout.setNavigationIcon("back")
            isRequired() -> binding.toolbarLayout.toolbar?.navigationIcon = null
            else -> binding.toolbarLayout.setNavigationIcon("close")
        }
    }

    private fun showPrevSectionDialog() {
        MTKPopup()
            .setBodyText(getString(CommonR.string.common_survey_msg_previous_section))
            .setConfirmBlock { presenter.onClickPrevSection() }
            .showWithContext(this)
    }

    private fun updateNavigationButtons() {
        // Horizontal paging uses the navigation bar; the confirm button belongs to the scroll list.
        if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) return

        binding.btnConfirm.visibility = if (KmmSurveyDataManager.canShowConfirmButtonOnScrollSurvey()) View.VISIBLE else View.GONE
        binding.btnConfirm.postHideProgress()
    }

    private fun showQuestion(newIndex: Int) {
        // A null adapter counts as 0 items, so every index returns. This also ignores -1 from
        // Previous and the index past the last page from Next.
        if (newIndex < 0 || newIndex >= (adapter?.itemCount ?: 0)) return
        val item = adapter?.getItemAt(newIndex) ?: return

        binding.viewPager.setCurrentItem(newIndex, true)

        presenter.currentScrollPosition = newIndex
        binding.navigationButtons.showItem(presenter.packType, item)
        // An item that is not a question leaves currentQuestionId null.
        presenter.currentQuestionId = (item as? KmmSurveyQuestion)?.objectId
        updateTitle(item)
    }

    fun setSuppressScroll(isSuppressed: Boolean) {
        suppressScroll = isSuppressed
    }

    fun showError(e: Throwable) {
        ViewUtils.showToast(this, e.message, true)
        finish()
    }

    override fun scrollToPosition(index: Int) {
        ViewUtils.runOnMain {
            binding.navigationButtons.setLoadingSpinner(false)
            binding.btnConfirm.postHideProgress()
            // The items' guides now mark the questions that fail their validation.
            adapter?.notifyDataSetChanged()
            if (presenter.scrollType == KmmSurveyScrollType.HORIZONTAL_PAGING) {
                showQuestion(index)
            } else {
                smoothScroller?.targetPosition = index
                binding.rvCellList.layoutManager?.startSmoothScroll(smoothScroller)
            }
        }
    }

    override fun showLoadingIndicator() {
        ViewUtils.runOnMain { binding.toolbarLayout.postShowLoading() }
    }

    private fun hideLoadingIndicator() {
        binding.toolbarLayout.postHideLoading()
        binding.navigationButtons.setLoadingSpinner(false)
        binding.btnConfirm.postHideProgress()
    }

    fun updateTitle(question: Any?) {
        val count = KmmSurveyDataManager.getAllQuestionCount()
        // Interview packs never show a title.
        if (presenter.packType == "interview") {
            supportActionBar?.setDisplayShowTitleEnabled(false)
        } else if (question !is KmmSurveyQuestion) {
            // With no question, the title falls back to the first position.
            binding.toolbarLayout.setTitleText("1 / $count")
        } else {
            binding.toolbarLayout.setTitleText("${KmmSurveyDataManager.getCurrentQuestionNumber(question)} / $count")
            // Float division keeps the percentage: 3 answered of 12 gives 25, where integer
            // division would give 0.
            val progress = (KmmSurveyValidationManager.validAnswerObjectCount().toFloat() / count.toFloat() * 100).toInt()
            binding.toolbarLayout.setProgressIndicatorProgress(progress)
        }
    }

    override suspend fun interviewSurveyQuestionsCallback(params: Map<String, Any?>, sectionId: String?) {
        KmmParseCloud.getSingleInterviewQuestion(params) { _, error ->
            ViewUtils.runOnMain { if (error != null) showError(error) else setupSurvey() }
        }
    }

    override fun surveySectionQuestionsCallback(sectionId: String?): (Throwable?) -> Unit = { error ->
        ViewUtils.runOnMain {
            if (error != null) showError(error)
            else {
                presenter.currentSectionId = KmmSurveyDataManager.section?.objectId
                setupSurvey()
            }
        }
    }

    override fun onFinishedCallback(nextSectionId: String?): (KmmSurveyCompletion?, Throwable?) -> Unit = { completion, error ->
        ViewUtils.runOnMain {
            if (error != null) {
                // The section stays on screen so it can be sent again.
                hideLoadingIndicator()
                ViewUtils.showToast(this, error.message, true)
            } else if (completion?.isFinished == true) {
                KmmSurveyDataManager.resetCompletionClass()
                finishWithAnswer(null)
            } else {
                // The reply is the next section.
                presenter.currentSectionId = KmmSurveyDataManager.section?.objectId
                setupSurvey()
            }
        }
    }

    override fun finishInterviewQuestion(answer: List<Any>) {
        finishWithAnswer(answer)
    }

    fun setupSurvey() {
        hideLoadingIndicator()
        updateNavigationIcon()
        updateTitle(null)

        // SNAP_TO_START aligns the target item's top with the top of the list.
        smoothScroller = object : LinearSmoothScroller(this) { override fun getVerticalSnapPreference(): Int = LinearSmoothScroller.SNAP_TO_START }
        presenter.currentScrollPosition = 0

        when (presenter.scrollType) {
            KmmSurveyScrollType.HORIZONTAL_PAGING -> {
                binding.rvCellList.visibility = View.GONE
                binding.btnConfirm.visibility = View.GONE
                binding.viewPager.visibility = View.VISIBLE
                binding.navigationButtons.visibility = View.VISIBLE

                adapter = MTKSectionSurveyAdapter(this, true, this) { question, position ->
                    presenter.currentQuestionId = question.objectId
                    // A change on a page other than the visible one updates only the question id,
                    // not the bar or title.
                    if (binding.viewPager.currentItem == position) {
                        binding.navigationButtons.showItem(presenter.packType, question)
                        updateTitle(question)
                    }
                }
                binding.viewPager.adapter = adapter
                adapter?.load()
                // Swiping is off; pages change only through the navigation bar callbacks.
                binding.viewPager.isUserInputEnabled = false
                binding.viewPager.setCurrentItem(0, false)

                // Previous and next step by one page. Skip submits on the last item, and the
                // final action shows the spinner before submitting.
                binding.navigationButtons.setCallbacks({ showPrevSectionDialog() }, { showQuestion(binding.viewPager.currentItem - 1) },
                    { showQuestion(binding.viewPager.currentItem + 1) }, { item -> if (KmmSurveyDataManager.isLastSurveyItem(item)) presenter.onClickConfirm() else showQuestion(binding.viewPager.currentItem + 1) },
                    { binding.navigationButtons.setLoadingSpinner(true); presenter.onClickConfirm() })

                val first = KmmSurveyDataManager.dataObjects?.firstOrNull()
                binding.navigationButtons.showItem(presenter.packType, first)
                updateTitle(first)
            }
            else -> {
                binding.viewPager.visibility = View.GONE
                binding.navigationButtons.visibility = View.GONE
                binding.rvCellList.visibility = View.VISIBLE

                adapter = MTKSectionSurveyAdapter(this, false, this) { question, _ ->
                    presenter.currentQuestionId = question.objectId
                    updateTitle(question)
                    updateNavigationButtons()
                }
                binding.rvCellList.layoutManager = LinearLayoutManager(this)
                binding.rvCellList.adapter = adapter
                adapter?.load()
                (binding.rvCellList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false

                binding.btnConfirm.setOnClickListener { binding.btnConfirm.postShowProgress(); presenter.onClickConfirm() }
                binding.rvCellList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val layoutManager = binding.rvCellList.layoutManager as LinearLayoutManager
                            // The saved position is the last visible item, while the title follows
                            // the first visible item.
                            presenter.currentScrollPosition = layoutManager.findLastVisibleItemPosition()
                            val first = layoutManager.findFirstVisibleItemPosition()
                            // -1 means no item is laid out.
                            if (first != -1) updateTitle(adapter?.getItemAt(first))
                        }
                    }
                })
                updateNavigationButtons()
            }
        }
    }

    fun finishWithAnswer(answer: List<Any?>?) {
        val data = Intent()

        // An empty list is treated like null; the result is still RESULT_OK but carries no extras.
        answer?.let { if (it.isEmpty()) null else it }?.let {
            // The Serializable putExtra overload needs an ArrayList.
            data.putExtra(INTERVIEW_RESULT_ANSWER, ArrayList(it))
            data.putExtra(INTERVIEW_RESULT_TYPE, "surveyQuestion")
        }

        setResult(Activity.RESULT_OK, data)
        finish()
    }

    // -- OnCellListener: what the items ask of the screen ------------------------------------------

    override fun startGridAnswers(question: KmmSurveyQuestion, position: Int) {
        val intent = Intent(this, MtkGridQuestionScrollActivity::class.java)
        intent.putExtra("questionId", question.objectId)
        intent.putExtra("position", position)
        startActivityForResult(intent, REQUEST_RESULT_FROM_GRID)
    }

    override fun onChoosePictureUpload(question: KmmSurveyQuestion, type: String, callback: (List<Map<String, Any>>?) -> Unit) {
        // The system picker for the kind of file asked for; its result comes back in onActivityResult.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = if (type == "video") "video/*" else "image/*"
        pickRequest = Triple(question, type, callback)
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_MEDIA)
    }

    override fun onRequestPermissions(requestCode: Int, permissions: Array<String>, callback: (String?, String?, String?, Double?) -> Unit, question: KmmSurveyQuestion?) {
        val missing = permissions.filter { ActivityCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) {
            openRecordingDialog(requestCode, question, callback)
        } else {
            permissionCallback = callback
            permissionQuestion = question
            ActivityCompat.requestPermissions(this, missing.toTypedArray(), requestCode)
        }
    }

    /**
     * The recording sheet: the voice sheet for a voice item's question, else the video sheet (it turns
     * recording off itself when the recorder library is missing).
     */
    private fun openRecordingDialog(requestCode: Int, question: KmmSurveyQuestion?, callback: (String?, String?, String?, Double?) -> Unit) {
        if (requestCode == REQUEST_RECORD_VOICE && question != null) return openVoiceDialog(question, callback)
        if (supportFragmentManager.findFragmentByTag(VideoDialogView.TAG) != null) return
        VideoDialogView().also { it.isCancelable = false }.show(supportFragmentManager, VideoDialogView.TAG)
        // Attaches the recording sheet now rather than on the next main-loop pass.
        supportFragmentManager.executePendingTransactions()
    }

    /**
     * The voice sheet for the question (its rule's limit and locale; 30 s and "en" without one), recording
     * into a new file in the cache. The take it sends to the server reaches the item as (file name, file
     * path, recording id, seconds), and the item shows it.
     */
    private fun openVoiceDialog(question: KmmSurveyQuestion, callback: (String?, String?, String?, Double?) -> Unit) {
        val rule = question.question?.recordingRule
        val file = File(cacheDir, "voice-${question.objectId}-${System.currentTimeMillis()}.m4a")
        VoiceDialogView(this, question.objectId ?: "", rule?.recordingRuleLocale ?: "en", file,
            rule?.recordingRuleListenTime?.toInt()?.times(1000) ?: 30000) { objectId, path, _, duration ->
            callback(path?.let { File(it).name }, path, objectId, duration)
            val position = KmmSurveyDataManager.dataObjects?.indexOfFirst { (it as? KmmSurveyQuestion)?.objectId == question.objectId } ?: -1
            if (position >= 0) adapter?.notifyItemChanged(position)
        }.also { it.setOnDismissListener { initDialogInProgress = false } }.show()
    }

    override fun playVideo(file: File) {
        val intent = Intent(this, io.lorralor.sdk.common.util.MTKVideoPlayerActivity::class.java)
        intent.putExtra("uriString", android.net.Uri.fromFile(file).toString())
        startActivity(intent)
    }
}
