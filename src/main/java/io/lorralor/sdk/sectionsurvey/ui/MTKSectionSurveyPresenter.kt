/*
 * Runs a survey-section screen: it reads its settings from the launching Intent and from
 * KmmSurveyDataManager, builds request maps to load, go back from and complete sections, and
 * passes the results to the view through callbacks the view supplies. init must run before the
 * other calls, since they read the pack type, ids and scroll type it stores. view must be set
 * before any call that touches it. Data-manager calls run in coroutines launched on
 * Dispatchers.Default. currentSectionId is set from outside and feeds the back and finish
 * requests.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.common.util.ViewUtils
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MTKSectionSurveyPresenter : CoroutineScope {

    lateinit var view: MTKSectionSurveyContract.View

    private var section: KmmSurveySection? = null
    var packType: String? = null
        private set
    private var singleQuestionId: String? = null
    private var participantId: String? = null
    var packId: String? = null
        private set
    var scrollType = KmmSurveyScrollType.HORIZONTAL_PAGING
        private set
    var currentScrollPosition: Int? = null
    private var surveySectionInProgress: String? = null
    var currentSectionId: String? = null
    var currentQuestionId: String? = null

    /**
     * The getter builds a new Job on each access, so every launch gets its own parent Job and this
     * class does not cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    fun init(intent: Intent) {
        section = KmmSurveyDataManager.section
        packType = intent.getStringExtra("packType")
        singleQuestionId = intent.getStringExtra("EXTRA_SURVEYQUESTION_ID")
        participantId = intent.getStringExtra("EXTRA_PARTICIPANT_ID")
        packId = intent.getStringExtra("EXTRA_SURVEYPACK_ID")
        // A missing scroll-type extra is read as 0 before KmmSurveyDataManager maps it to a scroll
        // type.
        scrollType = KmmSurveyDataManager.surveyScrollTypeForIntent(intent.getIntExtra("EXTRA_SCROLL_TYPE", 0))
        surveySectionInProgress = intent.getStringExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS")
    }

    /**
     * The request is chosen by packType. A null or unlisted packType does nothing, and no callback
     * reaches the view.
     */
    fun getSurveysQuestions(sectionId: String?) {
        packType?.let { packType ->
            when(packType) {
                "interview" -> {
                    val params = HashMap<String, Any?>()
                    // The return inside this inline let leaves getSurveysQuestions itself. With no
                    // user id or no single question id, nothing is launched.
                    Pair(KmmIdentityManager.getMyUserId(), singleQuestionId).let { (personId, questionId) ->
                        if(personId == null || questionId == null) return

                        params["id"] = personId
                        params["objectId"] = questionId
                    }

                    this@MTKSectionSurveyPresenter.launch {
                        view.interviewSurveyQuestionsCallback(params, sectionId)
                    }
                }
                "inapp",
                "preSurvey",
                "postSurvey",
                "survey",
                "screener",
                "profile" -> {
                    val params = HashMap<String, Any?>()
                    // Unlike the interview branch, a missing user id does not stop the request
                    // here. It is sent as an empty string.
                    params["id"] = KmmIdentityManager.getMyUserId() ?: ""
                    packId?.let { params["packId"] = it }
                    participantId?.let { params["participantId"] = it }

                    // An explicit sectionId wins over the in-progress one from the Intent, and if
                    // both are null the key is left out. For example, with sectionId null and an
                    // in-progress id "s2", the request carries "s2", but the callback below still
                    // gets the null parameter.
                    if(sectionId != null) params["sectionId"] = sectionId
                    else
                        surveySectionInProgress?.let { sectionId ->
                            params["sectionId"] = sectionId
                        }

                    this@MTKSectionSurveyPresenter.launch {
                        // A user code is sent only when an app test user code exists, after
                        // passing through getEncryptedUserCode. Otherwise it is null.
                        val encUserCode = KmmIdentityManager.getAppTestUserCode(view.context)?.let { KmmUserCodeManager.getEncryptedUserCode(it) }
                        KmmSurveyDataManager.getSurveySection(
                            params = params,
                            userCode = encUserCode,
                            result = view.surveySectionQuestionsCallback(sectionId)
                        )
                    }
                }
            }
        }
    }

    /**
     * If validation reports invalid questions, the screen scrolls to the first of them and nothing
     * is submitted. Only an empty or null list leads to completion.
     */
    fun onClickConfirm() {
        KmmSurveyValidationManager.invalidQuestionObjects()
            ?.takeIf { it.isNotEmpty() }
            ?.first()
            ?.let {
                it.indexInDataObjects?.let { index ->
                    view.scrollToPosition(index.toInt())
                }
                // Returning Unit keeps the let non-null, so the run branch is skipped even when
                // the invalid question has no index.
                Unit
            } ?: run {
                // An interview returns only the first final answer to the view. With no answers,
                // nothing happens.
                if(packType == "interview") {
                    KmmSurveyDataManager.getFinalAnswersFromQuestionObjects()
                        .values
                        .toList()
                        .firstOrNull()
                        ?.let {
                            view.finishInterviewQuestion(it)
                        }
                } else {
                    onFinished(KmmSurveyDataManager.getNextSectionId())
                }
            }
    }

    /**
     * Goes back to the section before the current one (its answers there are asked again); the
     * screen hears the result as it does a section load.
     */
    fun onClickPrevSection() {
        val params = HashMap<String, Any?>()
        packId?.let { params["packId"] = it }
        currentSectionId?.let { params["currentSectionId"] = it }

        view.showLoadingIndicator()
        this@MTKSectionSurveyPresenter.launch {
            val encUserCode = KmmIdentityManager.getAppTestUserCode(view.context)?.let { KmmUserCodeManager.getEncryptedUserCode(it) }
            KmmSurveyDataManager.getPrevSection(
                params = params,
                userCode = encUserCode,
                result = view.surveySectionQuestionsCallback(null)
            )
        }
    }

    /**
     * Builds the completion payload from the pack, the current section and all answers gathered so
     * far. The same nextSectionId is also handed to the view's finish callback.
     */
    fun onFinished(nextSectionId: String?) {
        val params = HashMap<String, Any?>()
        packId?.let { params["packId"] = it }
        // The device field is always the fixed string "aos".
        params["device"] = "aos"
        currentSectionId?.let { params["sectionId"] = it }
        params["answers"] = KmmSurveyDataManager.getFinalAnswersFromQuestionObjects()

        participantId?.let { participantId ->
            params["participantId"] = participantId
        }
        nextSectionId?.let { 
            params["nextSectionId"] = it
        }

        view.showLoadingIndicator()
        this@MTKSectionSurveyPresenter.launch {
            val encUserCode = KmmIdentityManager.getAppTestUserCode(view.context)?.let { KmmUserCodeManager.getEncryptedUserCode(it) }
            KmmSurveyDataManager.surveySectionCompletion(
                params = params,
                userCode = encUserCode,
                result = view.onFinishedCallback(nextSectionId)
            )
        }
    }

    /**
     * Uploads a picked image or video (copied to the cache, since the upload reads a file) as the
     * question's next media answer; callback gets [{uploadObjectId: thumbnail}], or null when the
     * file can't be read or the upload fails.
     */
    fun uploadPickedMedia(question: KmmSurveyQuestion, type: String, uri: Uri, callback: (List<Map<String, Any>>?) -> Unit) {
        val context = view.context
        // When the media helper returns null, the callback gets null at once, on the caller's
        // thread, and no coroutine starts.
        val picked = (if (type == "video") Util.getThumbnailAndData(context, uri) else Util.getImageBitmapAndData(context, uri)) ?: return callback(null)
        // This cast assumes the helper's map holds a Bitmap under "bitmap". It runs outside the
        // try, so a failure here is not turned into a null callback.
        val bitmap = picked["bitmap"] as Bitmap
        this@MTKSectionSurveyPresenter.launch {
            // The timestamp keeps file names apart for calls made in different milliseconds. The
            // extension follows the media type.
            val file = File(context.cacheDir, "survey-upload-${System.currentTimeMillis()}" + if (type == "video") ".mp4" else ".jpg")
            val answer = try {
                // A null stream makes the !! throw, which the catch turns into a null answer.
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                // No login code: the session's own user code goes with the upload.
                @Suppress("UNCHECKED_CAST")
                KmmSurveyDataManager.makeUserUploadImage(question.objectId, type, file.path, listOf(bitmap.width, bitmap.height),
                    picked["exif"] as? Map<String, String>, question.localImages?.size ?: 0, null, null)?.objectId
            } catch (e: Throwable) {
                null
            } finally {
                // The cache copy is deleted whether the upload succeeded or failed.
                file.delete()
            }
            // The callback is posted to the main thread, and a success arrives as a single map
            // from the upload's objectId to the picked bitmap.
            ViewUtils.runOnMain { callback(answer?.let { listOf(mapOf(it to bitmap)) }) }
        }
    }
}
