/*
 * Holds the state of the survey section being answered and exchanges it with the backend. Replies
 * from getSurveySection, getPrevSection and surveySectionCompletion are decoded into section,
 * dataObjects and completion. Each reply's section is applied before its questions, because
 * buildDataObjectsFromPayload reads section.sectionLayout to choose and order questions and
 * assets. Answer edits are swapped into dataObjects through updateSurveyQuestionWith, and
 * getFinalAnswersFromQuestionObjects and nextSectionIdOn read those answers back to pick the next
 * section. Media answers are uploaded first and then registered with the backend, and a per-user
 * section-in-progress marker is kept in device storage.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmQuestion
import io.lorralor.sharedmodule.model.KmmRecording
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyCompletion
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.model.KmmUserImageUpload
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import io.lorralor.sharedmodule.utils.KmmUploader
import io.lorralor.sharedmodule.utils.KmmUtility
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

object KmmSurveyDataManager {

    /**
     * Readable from outside but writable only inside this object.
     */
    var currentSurveyPack: KmmSurveyPack?  = null
        private set
    /**
     * Section currently loaded; its sectionLayout decides which decoded questions and assets
     * become dataObjects and in what order.
     */
    var section: KmmSurveySection?         = null
    private var completion: KmmSurveyCompletion?   = null
    /**
     * Ordered display items: KmmSurveyQuestion wrappers (single or grid) and KmmSectionAsset
     * entries. Code here replaces it with a new list on every rebuild or update instead of
     * changing it in place.
     */
    var dataObjects: List<Any>?            = null
    /**
     * Reset to false whenever a section is decoded or its data objects are rebuilt.
     */
    var isInvalidQuestionCheckMode: Boolean  = false

    /**
     * Timer for the section set by the last reply that carried one; surveySectionCompletion reads
     * its duration.
     */
    private var sectionTimeDuration: SurveyTimeDuration? = null

    /**
     * Unknown keys in server payloads are skipped instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // -- FUNCTION ---------------------------------------------------------------------------------------------
    fun buildCompletionObjectFromPayload(
        surveyCompletion: JsonElement
    ) {
        // A malformed payload throws here, and the network methods that call this catch it and
        // pass it to their callback.
        this.completion = json.decodeFromJsonElement<KmmSurveyCompletion>(surveyCompletion)
    }

    fun buildDataObjectsFromPayload(
        questions: JsonArray?,
        assets: JsonArray?
    ) {
        // Cleared before decoding, so it is false even when the method returns early below.
        this.isInvalidQuestionCheckMode = false

        // Either array may be null, and lookups of that kind then find nothing.
        val decodedQuestions = questions?.map {
            json.decodeFromJsonElement<KmmQuestion>(it)
        }
        val decodedAssets = assets?.map {
            json.decodeFromJsonElement<KmmSectionAsset>(it)
        }
        // With no section loaded nothing else changes, and dataObjects keeps its previous list.
        val sectionLayout = this.section?.sectionLayout ?: return

        val newDataObjects = mutableListOf<Any>()
        // One layout entry can add up to three items, in the order question, grid, asset. E.g.
        // layout [{question: q1}, {grids: [g1, g2]}, {item: a1}] gives [Question(q1),
        // Question(grid of g1, g2), a1]; hidden questions and ids not found in the payload are
        // dropped.
        sectionLayout.forEach { layout ->
            layout.question?.let { questionId ->
                decodedQuestions?.find { it.objectId == questionId }
                    ?.takeIf { it.shouldShowProfileQuestionToUser() }?.let {
                        // A single question goes in the first argument, with no grid list.
                        newDataObjects.add(KmmSurveyQuestion(it, null))
                    }
            }
            // Grid members keep the layout's id order; a grid whose members are all hidden or
            // missing adds nothing.
            layout.grids?.let { gridQuestionIds ->
                mutableListOf<KmmQuestion>().apply {
                    gridQuestionIds.forEach { gridId ->
                        decodedQuestions?.find { it.objectId == gridId && it.shouldShowProfileQuestionToUser() }?.let {
                            add(it)
                        }
                    }
                }.takeIf { it.isNotEmpty() }?.let {
                    newDataObjects.add(KmmSurveyQuestion(null, it))
                }
            }
            layout.item?.let { assetId ->
                decodedAssets?.find { it.objectId == assetId }?.let {
                    newDataObjects.add(it)
                }
            }
        }
        this.dataObjects = newDataObjects.toList()
        KmmUtility.printLog("!!!DATA OBJECTS UPDATED: " + (this.dataObjects?.count() ?: 0))
        // Question numbers count survey questions only, assets are skipped
        var questionNumber = 1
        // Indexes are assigned after filtering, so they match positions in the final list. E.g.
        // [asset, q, asset, q] gets indexInDataObjects 0 to 3 and question numbers 1 and 2.
        this.dataObjects = this.dataObjects?.mapIndexed { index: Int, item ->
            when(item) {
                is KmmSurveyQuestion -> {
                    item.indexInDataObjects = index
                    item.questionNumber = questionNumber
                    questionNumber++
                }
                is KmmSectionAsset -> {
                    item.indexInDataObjects = index
                }
            }
            return@mapIndexed item
        }
    }

    fun buildSectionFromPayload(
        rawSection: JsonElement
    ) {
        this.section = json.decodeFromJsonElement<KmmSurveySection>(rawSection)
        this.isInvalidQuestionCheckMode = false
    }

    /**
     * Only the last required, non-info question in the list decides: true if it has answers or
     * grid answers, false if it has neither. Earlier required questions are not checked, and with
     * no such question, or no list, the result is true.
     */
    fun canShowConfirmButtonOnScrollSurvey(): Boolean {
        this.dataObjects?.reversed()?.forEach { item ->
            if(item !is KmmSurveyQuestion) return@forEach
            if(item.questionType == "info" || !item.isRequired) return@forEach

            return if(item.answers.isNullOrEmpty().not()) {
                true
            } else item.gridAnswers.isNullOrEmpty().not()
        }
        return true
    }

    /**
     * True when any question has a non-null answers list, even an empty one; gridAnswers are not
     * looked at.
     */
    fun didEngageAnyQuestions(): Boolean {
        return if(this.dataObjects.isNullOrEmpty()) false
        else this.dataObjects?.find { item ->
            item is KmmSurveyQuestion && item.answers != null
        } != null
    }

    fun getAllQuestionCount(): Int {
        // Each grid wrapper counts as one question.
        return this.dataObjects?.filterIsInstance<KmmSurveyQuestion>()?.size ?: 0
    }

    /**
     * For a non-question item, searches upward first and then downward. E.g. in [q1, a1, a2, q2],
     * a2 gives q1, or q2 if q1 were absent. If obj is not in the list, indexOf gives -1, the
     * upward loop is empty and the downward loop starts at 0, so the first question is returned;
     * with no list the result is null.
     */
    fun getClosestQuestion(
        obj: Any
    ): KmmSurveyQuestion? {
        return when(obj) {
            is KmmSurveyQuestion -> obj
            else -> {
                // Get first question from bottom to top
                for (index in ((this.dataObjects?.indexOf(obj) ?: 0) - 1) downTo 0) {
                    val item = this.dataObjects?.get(index)
                    if (item is KmmSurveyQuestion) return item
                }
                // Get first question from top to bottom
                for (index in ((this.dataObjects?.indexOf(obj) ?: 0) + 1) until (this.dataObjects?.count() ?: 0)) {
                    val item = this.dataObjects?.get(index)
                    if (item is KmmSurveyQuestion) return item
                }
                null
            }
        }
    }

    fun getCurrentQuestionNumber(question: KmmSurveyQuestion?): String {
        // A custom number wins; otherwise the computed number is shown as text, and a null
        // question gives the text "null".
        return question?.customQuestionNumber ?: question?.questionNumber.toString()
    }

    /**
     * Builds a map from question objectId to answers. A grid question copies its gridAnswers
     * entries with their own keys and nulls removed; any other question maps to its answers minus
     * blank strings and nulls, e.g. ["a", " ", null] becomes ["a"]. A later entry with the same
     * key overwrites an earlier one.
     */
    fun getFinalAnswersFromQuestionObjects(): Map<String, List<Any>> {
        val finalAnswers = mutableMapOf<String, List<Any>>()
        this.dataObjects?.forEach { dataObject ->
            if(dataObject !is KmmSurveyQuestion) return@forEach
            // Unanswered questions get no key at all rather than an empty list.
            if(dataObject.answers == null && dataObject.gridAnswers == null) return@forEach

            // Only the question type picks the branch: a grid's answers list and a non-grid's
            // gridAnswers are ignored. A non-grid answered question must have an objectId, since
            // it is read with !!.
            if(dataObject.questionType == "grid") {
                dataObject.gridAnswers?.let { finalAnswers.putAll(it.mapValues { entry -> entry.value.filterNotNull() }) }
            }
            else dataObject.answers?.let { answers ->
                finalAnswers[dataObject.objectId!!] = answers.filter {
                    !(it is String && it.isBlank())
                }.filterNotNull()
            }
        }
        // Returns a read-only copy, so later edits to the local map are not seen by callers.
        return finalAnswers.toMap()
    }

    /**
     * Every question overwrites sectionId with its own branch result, so the last question in the
     * list decides, even when its result is null.
     */
    fun getNextSectionId(): String? {
        var sectionId: String? = null

        this.dataObjects.orEmpty().forEach { dataObject ->
            if(dataObject is KmmSurveyQuestion) {
                sectionId = nextSectionIdOn(dataObject)
            }
        }

        // The section's default next section is used only when that branch result is null.
        if(sectionId == null) this.section?.nextSectionId?.let {
            sectionId = it
        }
        return sectionId
    }

    /**
     * Matches a top-level question id first; failing that, returns the grid wrapper whose
     * gridQuestions holds the id, so a grid member's id yields its whole grid.
     */
    fun getSurveyQuestionWithId(objectId: String?): KmmSurveyQuestion? {
        if(objectId == null) return null
        return (this.dataObjects?.find { it is KmmSurveyQuestion && it.objectId == objectId } as? KmmSurveyQuestion)
            ?: this.dataObjects.orEmpty().firstNotNullOfOrNull { dataObject ->
                if(dataObject !is KmmSurveyQuestion) return@firstNotNullOfOrNull null
                dataObject.gridQuestions.orEmpty().find { it.objectId == objectId }?.let { dataObject }
            }
    }

    /**
     * Loads a section and replaces section, dataObjects and completion with whatever the reply
     * holds; parts missing from the reply keep their earlier values. The callback gets null after
     * the reply is applied, or the error.
     */
    suspend fun getSurveySection(
        params: Map<String, Any?>?,
        userCode: String?,
        result: (Throwable?) -> Unit
    ) {
        try {
            // locale is added only for the sdkCall routes; the APP route sends the caller's params
            // without it.
            val newParams = (params ?: mapOf()).plus(mapOf("locale" to KmmIdentityManager.nexon_toy_locale))
            // APP takes the cloud result as is, the two test types unwrap .result from the
            // response wrapper, and other system types read the body as a JsonObject. Anything
            // that is not a JsonObject ends in a "no result" error.
            val response = when(KmmIdentityManager.systemType) {
                KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("getSurveySection",
                    KmmParseCloud.notNullParams(params), KmmParseResponseType.JSON_OBJECT)
                KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK ->
                    KmmNetworkManager.sdkCall<ParseCloudCallObjectResponse>("/getSurveySection", newParams).result
                else -> KmmNetworkManager.sdkCall<JsonObject>("/getSurveySection", newParams)
            } as? JsonObject ?: run {
                result(Throwable("getSurveySection - no result"))
                return
            }

            (response["section"] as? JsonObject)?.let { rawSection ->
                buildSectionFromPayload(rawSection)
                // Timing restarts only when the reply carries a section; the start is in epoch
                // seconds.
                sectionTimeDuration = SurveyTimeDuration(sectionId = section?.objectId, startTime = Clock.System.now().epochSeconds)
            }
            (response["questions"] as? JsonArray)?.let { questions ->
                buildDataObjectsFromPayload(questions, response["assets"] as? JsonArray)
            }
            (response["completion"] as? JsonObject)?.let { payload ->
                buildCompletionObjectFromPayload(payload)
            }
            result(null)
        }
        catch(err : Throwable) {
            KmmParseCloud.printError(err)
            result(err)
        }
    }

    /**
     * The section before the one in progress ({packId, currentSectionId}): the reply's goTo holds
     * its section, questions, assets and completion, which replace the ones loaded. A reply
     * without goTo still counts as done.
     */
    suspend fun getPrevSection(
        params: Map<String, Any?>?,
        userCode: String?,
        result: (Throwable?) -> Unit
    ) {
        try {
            val newParams = (params ?: mapOf()).plus(mapOf("locale" to KmmIdentityManager.nexon_toy_locale))
            val response = when(KmmIdentityManager.systemType) {
                KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("getPrevSection",
                    KmmParseCloud.notNullParams(params), KmmParseResponseType.JSON_OBJECT)
                KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK ->
                    KmmNetworkManager.sdkCall<ParseCloudCallObjectResponse>("/getPrevSection", newParams).result
                else -> KmmNetworkManager.sdkCall<JsonObject>("/getPrevSection", newParams)
            } as? JsonObject ?: run {
                result(Throwable("getPrevSection - no result"))
                return
            }
            (response["goTo"] as? JsonObject)?.let { goTo ->
                (goTo["section"] as? JsonObject)?.let { rawSection ->
                    buildSectionFromPayload(rawSection)
                    sectionTimeDuration = SurveyTimeDuration(sectionId = section?.objectId, startTime = Clock.System.now().epochSeconds)
                }
                (goTo["questions"] as? JsonArray)?.let { questions ->
                    buildDataObjectsFromPayload(questions, goTo["assets"] as? JsonArray)
                }
                (goTo["completion"] as? JsonObject)?.let { payload ->
                    buildCompletionObjectFromPayload(payload)
                }
            }
            result(null)
        }
        catch(err : Throwable) {
            KmmParseCloud.printError(err)
            result(err)
        }
    }

    /**
     * Compares with equals against the last entry. A section or null is never the last item, and
     * an empty or missing list gives false for anything else.
     */
    fun isLastSurveyItem(obj: Any?): Boolean {
        return when(obj) {
            null -> false
            is KmmSurveySection -> false
            else -> this.dataObjects?.lastOrNull() == obj
        }
    }

    /**
     * Uploads the local file, then registers the recording, passing the upload result as s3Info.
     * Both the decoded result and any error are handed back from inside Platform().runOnUiThread.
     * A missing path throws before any upload.
     */
    @Throws(Throwable::class)
    suspend fun makeRecordingObject(
        questionId: String?,
        type: String?,
        path: String?,
        duration: Double,
        deviceType: String?,
        transcription: String?,
        userCode: String?,
        progress: ((bytesUploaded: Long, totalBytes: Long) -> Unit)?
    ): KmmRecording? {
        return try {
            val s3Info = KmmUploader.uploadFileToS3(
                path = path ?: throw Throwable("makeRecordingObject - no file"),
                type = "surveyAnswer",
                onUploadProgress = { uploaded, total -> progress?.invoke(uploaded, total) }
            )
            // An empty or missing transcription is sent as the fixed placeholder text; otherwise
            // it is prefixed, e.g. "hello" becomes "(Transcription) hello".
            val params = KmmParseCloud.notNullParams(
                mapOf(
                    "questionId" to questionId,
                    "type" to type,
                    "duration" to duration,
                    "deviceType" to deviceType,
                    "transcription" to (transcription?.takeIf { it.isNotEmpty() }?.let { "(Transcription) $it" } ?: "NO TRANSCRIPTION AVAILABLE"),
                    "s3Info" to s3Info
                )
            )
            // APP uses the cloud function; every other system type goes through routeCall and
            // reads .result from the decoded wrapper. A reply that is not a String, or no object,
            // throws.
            val responseJsonObject: JsonObject = when(KmmIdentityManager.systemType) {
                KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("makeRecordingS3Object",
                    KmmParseCloud.notNullParams(params), KmmParseResponseType.JSON_OBJECT) as? JsonObject
                else -> (KmmRemoteAppTestNetwork.routeCall(route = "makeRecordingS3Object", params = params ?: emptyMap(), loginCode = userCode) as? String)?.let { appTestJsonResponse ->
                    KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(appTestJsonResponse).result
                }
            } ?: throw Throwable("makeUserUploadImage - no result")
            suspendCoroutine { cont ->
                Platform().runOnUiThread {
                    cont.resume(KmmNetworkManager.json.decodeFromJsonElement<KmmRecording>(responseJsonObject))
                }
            }
        }
        catch(err : Throwable) {
            KmmParseCloud.printError(err)
            // The error is logged, then rethrown to the caller through resumeWithException.
            suspendCoroutine { cont ->
                Platform().runOnUiThread {
                    cont.resumeWithException(err)
                }
            }
        }
    }

    /**
     * Same upload-then-register flow as makeRecordingObject, but a null questionId returns null
     * before any upload, and errors are not caught here, so they reach the caller directly. A null
     * reply object resolves to an empty KmmUserImageUpload rather than null.
     */
    @Throws(Throwable::class)
    suspend fun makeUserUploadImage(
        questionId: String?,
        mediaType: String?,
        path: String?,
        size: List<Int>?,
        exifMap: Map<String, String>?,
        sequence: Int,
        userCode: String?,
        progress: ((bytesUploaded: Long, totalBytes: Long) -> Unit)?
    ): KmmUserImageUpload? {
        if(questionId == null)  return null

        val s3Info = KmmUploader.uploadFileToS3(
            path = path ?: throw Throwable("makeUserUploadImage - no file"), type = "surveyAnswer",
            onUploadProgress = { uploaded, total -> progress?.invoke(uploaded, total) })
        val params = KmmParseCloud.notNullParams(mapOf(
            "questionId" to questionId, "mediaType" to mediaType, "s3Info" to s3Info,
            "size" to size, "EXIFData" to exifMap, "sequence" to sequence
        ))
        val responseJsonObject: JsonObject? = when(KmmIdentityManager.systemType) {
            KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("makeUserUploadS3Image", params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            // TOY_SDK parses the routed reply itself as the object, while the remaining types read
            // it from the result wrapper. Both cast the reply to String, which throws if it is not
            // one.
            KmmSystemType.TOY_SDK -> KmmNetworkManager.json.parseToJsonElement(KmmRemoteAppTestNetwork.routeCall(route = "makeUserUploadS3Image", params = params ?: emptyMap(), loginCode = userCode) as String).jsonObject
            else -> KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(
                KmmRemoteAppTestNetwork.routeCall(route = "makeUserUploadS3Image", params = params ?: emptyMap(), loginCode = userCode) as String
            ).result
        }
        return when(responseJsonObject) {
            null -> suspendCoroutine { cont ->
                Platform().runOnUiThread {
                    cont.resume(KmmUserImageUpload())
                }
            }
            else -> {
                suspendCoroutine { cont ->
                    Platform().runOnUiThread {
                        cont.resume(KmmNetworkManager.json.decodeFromJsonElement<KmmUserImageUpload>(responseJsonObject))
                    }
                }
            }
        }
    }

    /**
     * Only range and smiley questions branch here: the first answer is looked up in each
     * sequence's items, and the first sequence holding it gives the section id. E.g. answer 4 with
     * [{items [1,2,3], sectionId A}, {items [4,5], sectionId B}] gives B. Other types, no answers
     * or no branch logic give null.
     */
    fun nextSectionIdOn(
        surveyQuestion: KmmSurveyQuestion?
    ): String? {
        var nextSectionId: String? = null

        if(surveyQuestion == null) return nextSectionId

        val questionType = surveyQuestion.questionType
        // Uses the cleaned answers, so blank strings and nulls are already gone and an all-blank
        // answer counts as none. The whole map is rebuilt on each call.
        val currentAnswers = getFinalAnswersFromQuestionObjects()[surveyQuestion.objectId]
        val question = surveyQuestion.question

        if(question?.sectionBranchLogic != null && !currentAnswers.isNullOrEmpty()) {
            if(questionType == "multipleChoice" && surveyQuestion.question?.multipleChoiceRule != null) {
            }
            else if(questionType == "multipleChoice" && surveyQuestion.question?.multipleChoiceRule != null) {
            }
            else if(questionType == "range" || questionType == "smiley") {
                surveyQuestion.question?.sectionBranchLogic?.takeIf { it.isNotEmpty() }?.let { sequences ->
                    val targetValue = currentAnswers[0]
                    for (seq in sequences) {
                        if(seq.items?.contains(targetValue) == true) {
                            nextSectionId = seq.sectionId
                            break
                        }
                    }
                }
            }
        }
        return nextSectionId
    }

    /**
     * Clears every answer kind and the local media on the passed object, then swaps it into
     * dataObjects by objectId.
     */
    fun removeAnswer(question: KmmSurveyQuestion?) {
        question?.answers = null
        question?.gridAnswers = null
        question?.localRecording = null
        question?.localImages = null
        updateSurveyQuestionWith(question)
    }

    /**
     * Removes in place each entry that is not one of the question's choice texts and returns the
     * same list. E.g. temp ["Red", "my own"] with choices ["Red", "Blue"] leaves ["Red"]. With no
     * choice texts every entry is removed; a null question or list gives a new empty list.
     */
    fun removeCustomAnswerFromTempAnswers(
        temp: MutableList<String>?,
        question: KmmSurveyQuestion?
    ): MutableList<String> {
        if (question == null) return mutableListOf()
        if (temp == null) return mutableListOf()

        // Loops over a copy so removing from temp does not disturb the iteration.
        for (item in temp.toList()) {
            val containChoice = question.question?.choiceTextArray?.contains(item) ?: false
            if (containChoice.not()) {
               temp.remove(item)
            }
        }
        return temp
    }

    /**
     * Works on the per-user string map stored under MTK_SURVEY_SECTION_IN_PROGRESS; if nothing is
     * stored there is nothing to remove.
     */
    fun removeSectionInProgress(context: Any?, packId: String?) {
        if(packId == null)  return

        val savedSectionInProgress: MutableMap<String, String> = Platform().getPersistentStringObjectOnDevice(
            context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.getMyUserId())?.toMutableMap() ?: return

        // Removing packId as a key covers maps keyed by pack; the value check clears the
        // single-marker layout that setSectionInProgress writes. E.g. {packId: p1, sectionId: s3,
        // sequence: 2} with p1 is emptied and then deleted.
        savedSectionInProgress.remove(packId)
        if(savedSectionInProgress["packId"] == packId) savedSectionInProgress.clear()

        // An emptied map deletes the stored entry instead of saving an empty one.
        if(savedSectionInProgress.isNotEmpty()) Platform().setPersistentStringObjectOnDevice(
            context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.getMyUserId(), savedSectionInProgress
        )
        else Platform().removePersistentDataOnDevice(
            context, "MTK_SURVEY_SECTION_IN_PROGRESS", KmmIdentityManager.getMyUserId()
        )
    }

    fun resetCompletionClass() {
        this.completion = null
    }

    /**
     * Clears any marker for this pack, then stores a new map holding only this marker; sequence is
     * saved as text because the map is string to string.
     */
    fun setSectionInProgress(context: Any?, packId: String?, sectionId: String, sequence: Int) {
        if(packId == null)  return
        removeSectionInProgress(context, packId)

        Platform().setPersistentStringObjectOnDevice(
            context,
            "MTK_SURVEY_SECTION_IN_PROGRESS",
            KmmIdentityManager.getMyUserId(),
            mapOf(
                "packId" to packId,
                "sectionId" to sectionId,
                "sequence" to sequence.toString())
        )
    }

    /**
     * Maps a stored ordinal back to the enum; null or unknown ordinals fall back to
     * HORIZONTAL_PAGING.
     */
    fun surveyScrollTypeForIntent(ordinal: Int?): KmmSurveyScrollType {
        return when(ordinal) {
            KmmSurveyScrollType.HORIZONTAL_PAGING.ordinal -> KmmSurveyScrollType.HORIZONTAL_PAGING
            KmmSurveyScrollType.VERTICAL_SCROLL.ordinal -> KmmSurveyScrollType.VERTICAL_SCROLL
            KmmSurveyScrollType.SINGLE.ordinal -> KmmSurveyScrollType.SINGLE
            else -> KmmSurveyScrollType.HORIZONTAL_PAGING
        }
    }

    /**
     * Submits the section and applies the reply: a new section and its items, then completion from
     * a nested completion object or, when the reply has className, from the reply itself. The
     * callback gets the completion held afterwards, which may be one kept from earlier.
     */
    suspend fun surveySectionCompletion(
        params: Map<String, Any?>?,
        userCode: String?,
        result: (KmmSurveyCompletion?, Throwable?) -> Unit
    ) {
        try {
            val newParams = params?.toMutableMap() ?: mutableMapOf()
            // Ending the timer here means a second call measures up to the later call.
            sectionTimeDuration?.setEnd()
            // getDuration returns 0 rather than null when it cannot measure, so the key is set
            // whenever a timer exists. Only the APP route sends these params; the others rebuild
            // from the caller's params plus locale.
            sectionTimeDuration?.getDuration()?.let { newParams["sectionDuration"] = it }
            val participantId = params?.get("participantId") as? String
            val json = when(KmmIdentityManager.systemType) {
                KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM("surveySectionCompletion",
                    KmmParseCloud.notNullParams(newParams), KmmParseResponseType.JSON_OBJECT)
                KmmSystemType.APP_TEST_PATCHER, KmmSystemType.APP_TEST_SDK -> {
                    val updatedParams = (params ?: mapOf()).plus(mapOf("locale" to KmmIdentityManager.nexon_toy_locale))
                    val newParams = KmmNetworkManager.convertMapToJson(KmmParseCloud.notNullParams(updatedParams))
                    KmmNetworkManager.sdkCall<ParseCloudCallObjectResponse>("/surveySectionCompletion", newParams).result
                }
                else -> {
                    val updatedParams = (params ?: mapOf()).plus(mapOf("locale" to KmmIdentityManager.nexon_toy_locale))
                    val newParams = KmmNetworkManager.convertMapToJson(KmmParseCloud.notNullParams(updatedParams))
                    KmmNetworkManager.sdkCall<JsonObject>("/surveySectionCompletion", newParams)
                }
            } as? JsonObject ?: run {
                result(null, Throwable("surveySectionCompletion - no result"))
                return
            }

            json["section"]?.let { rawSection ->
                buildSectionFromPayload(rawSection)
                sectionTimeDuration = SurveyTimeDuration(sectionId = section?.objectId, startTime = Clock.System.now().epochSeconds)
            }
            // Runs even without questions: null arrays leave an empty list when a section is
            // loaded, or keep the old list when none is.
            buildDataObjectsFromPayload(json["questions"] as? JsonArray, json["assets"] as? JsonArray)
            json["completion"]?.let { payload ->
                this.completion = KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyCompletion>(payload)
                // On a finished completion the participant object is fetched only for APP, and its
                // result is ignored.
                if(completion?.isFinished == true && KmmIdentityManager.systemType == KmmSystemType.APP && participantId != null) {
                    try {
                        KmmParseCloud.getCampaignParticipantObject(participantId) { _ -> }
                    } catch (e: Throwable) {
                        // Failures here do not affect the completion result
                    }
                }
            }
            if (json["className"] != null) {
                // A reply that has className is decoded as the completion itself, overriding any
                // nested one, and triggers the participant fetch for every system type.
                this.completion = KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyCompletion>(json)
                if(completion?.isFinished == true && participantId != null) {
                    try {
                        KmmParseCloud.getCampaignParticipantObject(participantId) { _ -> }
                    } catch (e: Throwable) {
                        // Failures here do not affect the completion result
                    }
                }
            }
            result(this.completion, null)
        }
        catch(err : Throwable) {
            KmmParseCloud.printError(err)
            result(null, err)
        }
    }

    /**
     * Replaces by objectId rather than by identity, so every question with the same id, including
     * null matching null, becomes the passed object.
     */
    fun updateSurveyQuestionWith(surveyQuestion: KmmSurveyQuestion?) {
        if(surveyQuestion == null) return
        val items = this.dataObjects?.map { dataObject ->
            if(dataObject is KmmSurveyQuestion) {
                return@map if(dataObject.objectId == surveyQuestion.objectId) {
                    surveyQuestion
                } else dataObject
            } else {
                return@map dataObject
            }
        }
        this.dataObjects = items
    }
    
    // -- DATA CLASS -------------------------------------------------------------------------------------------
    @Serializable
    class SurveyTimeDuration(
        private val sectionId: String? = null,
        private val startTime: Long = -1
    ) {
        /**
         * Stays 0 until setEnd runs, which getDuration treats as not ended.
         */
        private var endTime: Long = 0

        /**
         * Equality and the hash use sectionId and startTime only, so a timer compares the same
         * before and after setEnd.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SurveyTimeDuration) return false
            if (sectionId != other.sectionId) return false
            if (startTime != other.startTime) return false
            return true
        }

        /**
         * Whole seconds between start and end, or 0 when either is unset or the span is not
         * positive. E.g. start 1000 and end 1075 give 75; the default start of -1 gives 0.
         */
        fun getDuration(): Int {
            return if(endTime > 0 && (endTime - startTime > 0) && startTime > 0) (endTime - startTime).toInt() else 0
        }

        override fun hashCode(): Int {
            var result = sectionId?.hashCode() ?: 0
            result = 31 * result + startTime.hashCode()
            return result
        }

        fun setEnd() {
            // Each call moves the end to now, in epoch seconds, like the start.
            endTime = Clock.System.now().epochSeconds
        }

        /**
         * endTime is left out of the text.
         */
        override fun toString(): String {
            return "SurveyTimeDuration(sectionId=$sectionId, startTime=$startTime)"
        }
    }
}
