/*
 * Drives a survey screen by reading its launch extras and then asking SurveyDataManager or
 * SurveyApi to submit answers or load sections. readIntent must run, and view must be set, before
 * the other methods, because they read the fields readIntent fills and the lateinit view. Each
 * request runs in this scope and reports through a callback. On failure a snackbar offers a retry
 * that calls the same method again. On success pack is refreshed from SurveyDataManager.section,
 * sectionId is cleared and the view is told to complete.
 */
package app.media

import android.app.Activity
import android.content.Intent
import app.cloud.AnswerQueue
import app.cloud.AppConfig
import app.cloud.ParticipantTracker
import app.cloud.SurveyApi
import app.cloud.SurveyDataManager
import app.paging.PagingType
import app.question.model.KmmSurveySection
import app.upload.SnackbarUtils
import io.lorralor.sdk.common.util.ViewUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SurveyPresenter : CoroutineScope {
    var packType: String? = null
        private set
    private var questionId: String? = null
    private var participantId: String? = null
    private var packId: String? = null
    var sectionId: String? = null
    var nextSectionId: String? = null
    var scrollPosition: Int? = null
    var scrollType: PagingType = PagingType.HORIZONTAL_PAGING
        private set

    private var sectionIdInProgress: String? = null
    private var pack: KmmSurveySection? = null

    /**
     * Each read of this getter builds a new SupervisorJob, so coroutines launched here share no
     * common parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    lateinit var view: SurveyView

    fun readIntent(intent: Intent) {
        pack = SurveyDataManager.section
        packType = intent.getStringExtra("packType")
        questionId = intent.getStringExtra("EXTRA_SURVEYQUESTION_ID")
        participantId = intent.getStringExtra("EXTRA_PARTICIPANT_ID")
        packId = intent.getStringExtra("EXTRA_SURVEYPACK_ID")
        // A missing scroll-type extra reads as 0 before toLayoutType maps it.
        scrollType = SurveyDataManager.toLayoutType(intent.getIntExtra("EXTRA_SCROLL_TYPE", 0))
        sectionIdInProgress = intent.getStringExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS")
    }

    fun bindAnswers() {
        // ifEmpty turns an empty queue into null so first() cannot throw. If the first queued
        // answer has a position, the view scrolls there and nothing else runs.
        val question = AnswerQueue.all?.ifEmpty { null }?.first()
        question?.position?.let {
            view.scrollToPosition(it)
            return
        }

        when (packType) {
            "interview" -> {
                // Only the first value of the collected answers map is shown, and an empty map
                // shows nothing.
                SurveyDataManager.collectAnswers().values
                        .toList()
                        .firstOrNull()
                        ?.let {
                            view.showItems(it)
                        }
            }
            else -> {
                // Every packType other than "interview", including null, submits with lastTitle as
                // the next section.
                submitSection(SurveyDataManager.lastTitle)
            }
        }
    }

    /**
     * The field this.sectionId is sent as "sectionId" and the parameter as "nextSectionId". Null
     * values leave their key out.
     */
    fun submitSection(sectionId: String?) {
        val params = hashMapOf<String, Any?>()

        packId?.let {
            params["packId"] = it
        }
        params["device"] = "aos"
        this.sectionId?.let {
            params["sectionId"] = it
        }
        params["answers"] = SurveyDataManager.collectAnswers()
        participantId?.let {
            params["participantId"] = it
            // Tracking runs on every call, so each retry tracks the participant again.
            ParticipantTracker.track(it)
        }
        sectionId?.let {
            params["nextSectionId"] = it
        }

        view.showProgress()
        launch {
            SurveyDataManager.completeSection(params, null) { _, throwable ->
                if (throwable != null) {
                    view.hideProgress()
                    // The cast requires the view to be an Activity. The retry reuses the same
                    // nextSectionId argument. Only this error path hides the progress shown above.
                    SnackbarUtils.showError(view as Activity, throwable, true) { submitSection(sectionId) }
                } else {
                    ViewUtils.runOnMain {
                        pack = SurveyDataManager.section
                        // After a successful submit, all section and scroll state is reset before
                        // complete().
                        this@SurveyPresenter.sectionId = null
                        this@SurveyPresenter.nextSectionId = null
                        scrollPosition = null
                        view.complete()
                    }
                }
            }
        }
    }

    fun loadPack() {
        SurveyDataManager.getHeader()
        // A missing packId or sectionId is sent as an empty value.
        val packId = "packId" to (this.packId ?: "")
        // pack is taken from SurveyDataManager.section once before the request and again after it
        // succeeds.
        pack = SurveyDataManager.section
        // For example, packId null and sectionId "s2" give {"packId": "", "currentSectionId":
        // "s2"}.
        val params = mapOf(packId, "currentSectionId" to (this.sectionId ?: ""))
        launch {
            SurveyDataManager.getPrevSection(params, null) { throwable ->
                if (throwable != null) {
                    SnackbarUtils.showError(view as Activity, throwable, true) { loadPack() }
                } else {
                    ViewUtils.runOnMain {
                        pack = SurveyDataManager.section
                        this@SurveyPresenter.sectionId = null
                        view.complete()
                    }
                }
            }
        }
    }

    fun submitAnswers(sectionId: String?) {

        // A packType outside these lists, or null, makes this method do nothing.
        when (packType) {
            "inapp", "profile", "preSurvey",  "screener", "survey", "postSurvey" -> {
                val params = hashMapOf<String, String>()
                params["id"] = AppConfig.sessionToken ?: ""
                packId?.let {
                    params["packId"] = it
                }
                participantId?.let {
                    params["participantId"] = it
                }
                // An explicit argument wins over the in-progress id from the intent. If both are
                // null, no "sectionId" key is sent.
                if (sectionId != null) {
                    params["sectionId"] = sectionId
                } else if (sectionIdInProgress != null) {
                    params["sectionId"] = sectionIdInProgress!!
                }

                launch {
                    SurveyDataManager.getSurveySection(params, null) { throwable ->
                        if (throwable != null) {
                            SnackbarUtils.showError(view as Activity, throwable, true) { submitAnswers(sectionId) }
                        } else {
                            // Here pack and sectionId are set in the callback itself, and only
                            // view.complete() is posted to the main thread.
                            pack = SurveyDataManager.section
                            this@SurveyPresenter.sectionId = null
                            ViewUtils.runOnMain {
                                view.complete()
                            }
                        }
                    }
                }
            }
            "interview" -> {
                val params: HashMap<String, String> = hashMapOf()
                // The chat session is fetched only when both the session token and questionId are
                // non-null. Otherwise nothing is sent and no error is shown.
                Pair(AppConfig.sessionToken, questionId).let {
                    it.first?.let { key ->
                        it.second?.let { value ->
                            params["id"] = key
                            params["objectId"] = value
                            launch {
                                SurveyApi.fetchSurveyChatSession(params) { _, throwable ->
                                    if (throwable != null) {
                                        SnackbarUtils.showError(view as Activity, throwable, true) { submitAnswers(sectionId) }
                                    } else {
                                        ViewUtils.runOnMain {
                                            view.complete()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
