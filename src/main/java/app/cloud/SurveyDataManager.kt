/*
 * Holds one survey's client state as a singleton: the list of displayed items, a pending flag and
 * a timer for the current section. The three suspend calls getSurveySection, getPrevSection and
 * completeSection pick a transport from AppConfig.environment. They then hand the JSON reply to
 * loadSection and loadQuestionsAndAssets, which clear pending, and they restart the section timer
 * whenever a section arrives. completeSection reads that timer to report how long the previous
 * section took. The answer helpers all walk surveyItems, which setItems fills and replaceItem and
 * clearAnswers patch; uploadRecording stores a file first and then registers it with the backend.
 */
package app.cloud

import app.platform.MainThread
import app.question.model.KmmSectionAsset
import app.question.model.KmmSurveyCompletion
import app.question.model.KmmSurveySection
import app.question.model.Option
import app.question.model.SurveyHeader
import app.question.model.SurveyQuestion
import app.upload.MultipartUploader
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object SurveyDataManager {

    /**
     * The fixed serial name keeps the serialized form independent of where this class is declared.
     */
    @Serializable
    @SerialName("io.lorralor.sharedmodule.manager.KmmSurveyDataManager.SurveyTimeDuration")
    data class SurveyTimeDuration(val sectionId: String? = null, val startTime: Long = 0L) {
        /**
         * Declared in the body, so it is left out of the data class equals, hashCode and copy; a
         * copied timer starts with endTime 0.
         */
        var endTime: Long = 0L

        fun getElapsedSeconds(): Int {
            // Returns 0 unless both stamps are set and endTime is later than startTime. Otherwise
            // it returns the whole seconds between the two epoch-millisecond values, so start 1000
            // and end 4500 give 3.
            return if (endTime > 0 && (endTime - startTime) > 0 && startTime > 0) {
                ((endTime - startTime) / 1000).toInt()
            } else {
                0
            }
        }

        /**
         * Despite its name, this stamps the current time as endTime; startTime comes only from the
         * constructor.
         */
        fun start() {
            endTime = Clock.System.now().toEpochMilliseconds()
        }
    }

    /**
     * Sections, questions, assets and completions loaded here use this instance, while
     * completeSection decodes completions with CloudService.json.
     */
    private val json = Json { JsonConfig.configure(this) }
    /**
     * Mixed list in which only SurveyQuestion entries are read by most helpers; it stays null
     * until setItems is called, and every reader treats null as an empty survey.
     */
    private var surveyItems: List<Any?>? = null
    /**
     * Cleared by every loadSection and loadQuestionsAndAssets call, and set from outside through
     * setStatePending.
     */
    private var pending: Boolean = false
    /**
     * Null until the first section is loaded, so the first completeSection sends no duration; it
     * is replaced with a fresh start time on each section load.
     */
    private var sectionTimer: SurveyTimeDuration? = null

    fun applySection(section: KmmSurveySection?) {}

    suspend fun completeSection(
        data: Map<String, Any?>?,
        sectionId: String?,
        onCompletion: (Map<String, Any>?, Throwable?) -> Unit
    ) {
        try {
            // Copies the caller's map, so adding sectionDuration does not change data.
            val payload: MutableMap<String, Any?> = data?.toMutableMap() ?: mutableMapOf()
            sectionTimer?.let {
                // Record the end time before reading the duration
                it.start()
                // Example: a section loaded at 10000 ms and completed at 25500 ms gives 15
                // seconds.
                payload["sectionDuration"] = it.getElapsedSeconds()
            }
            val accountId = data?.get("participantId") as? String
            // Only the APP branch sends payload with sectionDuration; the other two branches build
            // their body from data plus locale.
            val result = when (AppConfig.environment) {
                AppStatus.APP -> {
                    CloudService.callCloudFunction(
                        "surveySectionCompletion",
                        SurveyApi.filterNullValuesOrNull(payload),
                        ResponseType.JSON_OBJECT
                    )
                }

                AppStatus.APP_TEST_PATCHER, AppStatus.APP_TEST_SDK -> {
                    val body = CloudService.toJsonObject(
                        SurveyApi.filterNullValuesOrNull((data ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale))
                    )
                    // Suspends until the fetcher launched in CloudService.scope resumes cont; if
                    // it never resumes the continuation, this call never returns, and resuming it
                    // twice throws.
                    suspendCoroutine<ApiService.AppTestResponse> { cont ->
                        CloudService.scope.launch {
                            CloudCallResponseFetcher(
                                "/surveySectionCompletion",
                                body,
                                cont
                            )
                        }
                    }.result
                }

                else -> {
                    val body = CloudService.toJsonObject(
                        SurveyApi.filterNullValuesOrNull((data ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale))
                    )
                    suspendCoroutine { cont ->
                        CloudService.scope.launch {
                            JsonCallFetcher(
                                "/surveySectionCompletion",
                                body,
                                cont
                            )
                        }
                    }
                }
            }
            (result as? JsonObject)?.let { rs ->
                rs["section"]?.let {
                    loadSection(it)
                    // The timer restarts only after the section decodes, because a decoding
                    // failure throws to the catch block first.
                    sectionTimer = SurveyTimeDuration(null, Clock.System.now().toEpochMilliseconds())
                }
                // Called even when both arrays are absent, so pending is cleared on every
                // successful reply.
                loadQuestionsAndAssets(
                    rs["questions"] as? JsonArray,
                    rs["assets"] as? JsonArray
                )
                rs["completion"]?.let {
                    CloudService.json.decodeFromJsonElement<KmmSurveyCompletion>(it)
                }
                // A reply carrying className is itself treated as a completion object and decoded
                // whole.
                if (rs["className"] != null) {
                    CloudService.json.decodeFromJsonElement<KmmSurveyCompletion>(rs)
                }
                // The first callback argument is null on success as well as on failure.
                onCompletion(null, null)
            } ?: onCompletion(null, Throwable("surveySectionCompletion - no result"))
        } catch (throwable: Throwable) {
            // Exceptions from any transport or decoder land here and are logged before being
            // passed to the callback.
            SurveyApi.logError(throwable)
            onCompletion(null, throwable)
        }
    }

    fun loadSurveyCompletion(surveyCompletion: JsonElement) {
        val completion = json.decodeFromJsonElement<KmmSurveyCompletion>(surveyCompletion)
    }

    /**
     * Swaps in a new list, replacing every SurveyQuestion whose id equals item.id and leaving
     * other entries in place. It does nothing when item or surveyItems is null.
     */
    fun replaceItem(item: SurveyQuestion?) {
        if (item != null) {
            surveyItems = surveyItems?.map {
                if (it is SurveyQuestion && it.id == item.id) {
                    item
                } else {
                    it
                }
            }
        }
    }

    /**
     * Clears pending before decoding, so a decoding exception still leaves pending false.
     */
    fun loadQuestionsAndAssets(questions: JsonArray?, assets: JsonArray?) {
        pending = false
        questions?.map {
            json.decodeFromJsonElement<Option>(it)
        }
        assets?.map {
            json.decodeFromJsonElement<KmmSectionAsset>(it)
        }
    }

    fun loadSection(rawSection: JsonElement) {
        val section = json.decodeFromJsonElement<KmmSurveySection>(rawSection)
        pending = false
    }

    fun canSubmit(): Boolean {
        return false
    }

    /**
     * Example: with items [Q1 enabled and answered, Q2 enabled with empty items and null
     * attributes], Q2 is checked first and the result is false. Returns true when no enabled
     * non-info question exists.
     */
    fun hasAnswers(): Boolean {
        // The last required question that is not an info item decides
        surveyItems?.reversed()?.forEach { q ->
            val item = q as? SurveyQuestion ?: return@forEach
            if (item.question != "info" && item.enabled) {
                return !item.items.isNullOrEmpty() || !item.attributes.isNullOrEmpty()
            }
        }
        return true
    }

    fun hasSelectedItems(): Boolean {
        // A question whose items is an empty list still counts, because only null is excluded.
        return !surveyItems.isNullOrEmpty() && surveyItems!!.any { (it as? SurveyQuestion)?.items != null }
    }

    fun reset() {
    }

    /**
     * Matches type against each PagingType ordinal; null or any unmatched value falls back to
     * HORIZONTAL_PAGING.
     */
    fun toLayoutType(type: Int?): PagingType {
        return when (type) {
            PagingType.HORIZONTAL_PAGING.ordinal -> PagingType.HORIZONTAL_PAGING
            PagingType.VERTICAL_SCROLL.ordinal -> PagingType.VERTICAL_SCROLL
            PagingType.SINGLE.ordinal -> PagingType.SINGLE
            else -> PagingType.HORIZONTAL_PAGING
        }
    }

    fun getSurveyHeader(): SurveyHeader? {
        return null
    }

    fun countItems(): Int {
        // Non-question entries are not counted, so a list holding only headers gives 0.
        if (surveyItems == null) return 0
        return surveyItems?.filterIsInstance<SurveyQuestion>()?.size ?: 0
    }

    /**
     * A question is returned as it is. For any other object the list is searched backwards from
     * its position for the nearest question, then forwards.
     */
    fun findNeighbor(obj: Any): SurveyQuestion? {
        if (obj is SurveyQuestion) return obj

        // If obj is not in the list, indexOf gives -1, so the backward search is skipped and the
        // forward search scans from index 0.
        var currItemIdx = surveyItems?.indexOf(obj) ?: 0
        // find prev
        while (currItemIdx > 0) {
            currItemIdx--
            val prevItem = surveyItems?.get(currItemIdx)
            if (prevItem != null && prevItem is SurveyQuestion) {
                return prevItem
            }
        }

        currItemIdx = surveyItems?.indexOf(obj) ?: 0
        // find next
        while (currItemIdx + 1 < (surveyItems?.count() ?: 0)) {
            currItemIdx++
            val nextItem = surveyItems?.get(currItemIdx)
            if (nextItem != null && nextItem is SurveyQuestion) {
                return nextItem
            }
        }
        return null
    }

    fun itemLabel(item: SurveyQuestion?): String {
        return if (item?.text != null) {
            item.text
        } else {
            // A null item yields the string "null", because toString on a nullable receiver does
            // not throw.
            item?.index.toString()
        }
    }

    fun getItems(): List<Any?>? {
        return surveyItems
    }

    fun setItems(items: List<Any?>?) {
        surveyItems = items
    }

    /**
     * Gathers the answers into a read-only map keyed by question id; grid questions instead spread
     * their attribute entries under the attribute keys.
     */
    fun collectAnswers(): Map<String, Any?> {
        val answers: MutableMap<String, Any?> = mutableMapOf()
        surveyItems?.forEach { item ->
            if (item is SurveyQuestion) {
                if (item.items != null || item.attributes != null) {
                    if (item.question == "grid") {
                        item.attributes?.forEach { (key, value) ->
                            answers[key] = value
                        }
                    } else {
                        item.items?.let { items ->
                            answers[item.id!!] = items.filterNot { option ->
                                option is String && option.isBlank()
                            }
                        }
                    }
                }
            }
        }
        // Returns a copy, so later changes to answers are not visible to the caller.
        return answers.toMap()
    }

    fun getItemTitle(item: SurveyQuestion?): String? {
        item ?: return null
        val answer = collectAnswers()[item.id] as List<String?>?
        return null
    }

    /**
     * Keeps the value for the last SurveyQuestion in the list; earlier results are overwritten.
     */
    fun getLastTitle(): String? {
        var res: String? = null
        surveyItems?.forEach { item ->
            if (item is SurveyQuestion) {
                res = getItemTitle(item)
            }
        }
        return res
    }

    fun filterItems(items: MutableList<String>?, item: SurveyQuestion?): List<String> {
        // Either argument being null returns a new empty list without touching items.
        if (item == null) return mutableListOf()
        if (items == null) return mutableListOf()
        // Iterates over a snapshot so that removing from items during the loop does not throw
        // ConcurrentModificationException.
        items.toList().forEach { current ->
            items.remove(current)
        }
        return items
    }

    fun clearAnswers(item: SurveyQuestion?) {
        // Mutates the question in place and then calls replaceItem, so a different instance with
        // the same id in the list is also replaced by this one.
        item?.answer = null
        item?.answerText = null
        item?.attributes = null
        // items becomes an empty list rather than null, so hasSelectedItems still counts this
        // question, while hasAnswers treats it as unanswered.
        item?.items = emptyList()
        replaceItem(item)
    }

    suspend fun getPrevSection(
        data: Map<String, Any?>?,
        nextSectionId: String?,
        onCompletion: (Throwable?) -> Unit
    ) {
        // Same flow as getSurveySection, except that the new section, questions and completion sit
        // inside a goTo object.
        try {
            val result = when (AppConfig.environment) {
                AppStatus.APP -> {
                    CloudService.callCloudFunction(
                        "getPrevSection",
                        SurveyApi.filterNullValuesOrNull(data),
                        ResponseType.JSON_OBJECT
                    )
                }

                AppStatus.APP_TEST_PATCHER, AppStatus.APP_TEST_SDK -> {
                    // Unlike completeSection, the body passes to the request as a plain map, not
                    // as a JSON object.
                    val body = (data ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine<ApiService.AppTestResponse> { cont ->
                        CloudService.scope.launch {
                            PostRequestCoroutine(
                                "/getPrevSection",
                                body,
                                cont
                            )
                        }
                    }.result
                }

                else -> {
                    val body = (data ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine { cont ->
                        CloudService.scope.launch {
                            PostJsonRequestCoroutine(
                                "/getPrevSection",
                                body,
                                cont
                            )
                        }
                    }
                }
            }
            (result as? JsonObject)?.let { rs ->
                (rs.get("goTo") as? JsonObject)?.let { goTo ->
                    (goTo.get("section") as? JsonObject)?.let { section ->
                        loadSection(section)
                        // The timer restarts only when a section object is present.
                        sectionTimer = SurveyTimeDuration(null, Clock.System.now().toEpochMilliseconds())
                    }
                    (goTo.get("questions") as? JsonArray)?.let { questions ->
                        loadQuestionsAndAssets(
                            questions,
                            goTo.get("assets") as? JsonArray
                        )
                    }
                    (goTo.get("completion") as? JsonObject)?.let { completion ->
                        loadSurveyCompletion(completion)
                    }
                }
                // Reports success once the reply is a JSON object, even if none of the expected
                // keys were present.
                onCompletion(null)
            } ?: onCompletion(Throwable("getPrevSection - no result"))
        } catch (throwable: Throwable) {
            SurveyApi.logError(throwable)
            onCompletion(throwable)
        }
    }

    fun getSurveyQuestionSection(): KmmSurveySection? {
        return null
    }

    /**
     * Searches top-level questions first and then the gridQuestions of each question, so a
     * top-level id wins over a nested one with the same id.
     */
    fun findItemById(itemId: String?): SurveyQuestion? {
        if (itemId != null) {
            surveyItems?.find { (it as? SurveyQuestion)?.id == itemId }?.let {
                return it as SurveyQuestion
            }
            surveyItems?.forEach { item ->
                if (item is SurveyQuestion) {
                    item.gridQuestions?.forEach {
                        if (it.id == itemId) {
                            return it
                        }
                    }
                }
            }
        }
        return null
    }

    fun isPending(): Boolean {
        return pending
    }

    fun setStatePending(value: Boolean) {
        pending = value
    }

    /**
     * Fetches a section through the same three transports and loads the top-level section,
     * questions, assets and completion keys.
     */
    suspend fun getSurveySection(
        data: Map<String, Any?>?,
        nextSectionId: String?,
        onCompletion: (Throwable?) -> Unit
    ) {
        try {
            val result = when (AppConfig.environment) {
                AppStatus.APP -> {
                    CloudService.callCloudFunction(
                        "getSurveySection",
                        SurveyApi.filterNullValuesOrNull(data),
                        ResponseType.JSON_OBJECT
                    )
                }

                // Test environments read the AppTestResponse result field, while the default
                // branch uses the decoded reply as it is.
                AppStatus.APP_TEST_PATCHER, AppStatus.APP_TEST_SDK -> {
                    val body = (data ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine<ApiService.AppTestResponse> { cont ->
                        CloudService.scope.launch {
                            PostJsonRequest(
                                "/getSurveySection",
                                body,
                                cont
                            )
                        }
                    }.result
                }

                else -> {
                    val body = (data ?: emptyMap()) + mapOf("locale" to AppConfig.toyLocale)
                    suspendCoroutine { cont ->
                        CloudService.scope.launch {
                            PostJsonObjectRequest(
                                "/getSurveySection",
                                body,
                                cont
                            )
                        }
                    }
                }
            }
            (result as? JsonObject)?.let { rs ->
                (rs.get("section") as? JsonObject)?.let { section ->
                    loadSection(section)
                    // Restarting the timer here sets the start point for the sectionDuration that
                    // the next completeSection sends.
                    sectionTimer = SurveyTimeDuration(null, Clock.System.now().toEpochMilliseconds())
                }
                (rs.get("questions") as? JsonArray)?.let { questions ->
                    loadQuestionsAndAssets(
                        questions,
                        rs.get("assets") as? JsonArray
                    )
                }
                (rs.get("completion") as? JsonObject)?.let { completion ->
                    loadSurveyCompletion(completion)
                }
                onCompletion(null)
            } ?: onCompletion(Throwable("getSurveySection - no result"))
        } catch (throwable: Throwable) {
            SurveyApi.logError(throwable)
            onCompletion(throwable)
        }
    }

    /**
     * Uses equals, so a distinct but equal object at the end of the list also counts as last.
     */
    fun isLastItem(item: Any?): Boolean {
        return if (item == null) {
            false
        } else {
            surveyItems?.lastOrNull() == item
        }
    }

    /**
     * Uploads the recording file first and then sends its s3Info with the question metadata to
     * makeRecordingS3Object. It returns the resulting JSON object or throws the failure.
     */
    suspend fun uploadRecording(
        questionId: String,
        type: String,
        fileName: String,
        duration: Double,
        localId: String,
        transcription: String?,
        acc: String?,
        callback: (Any?, Any?) -> Unit
    ): JsonObject {
        return try {
            // An empty or null transcription is replaced by a fixed marker text, so the field is
            // always sent.
            val transcriptionText =
                if (!transcription.isNullOrEmpty()) "(Transcription) $transcription" else "NO TRANSCRIPTION AVAILABLE"
            // Runs before the backend call, so a failed upload throws before any registration
            // request is made.
            val s3Info = MultipartUploader.uploadFile(
                fileName,
                "surveyAnswer",
                true,
            )
            val args = SurveyApi.filterNullValues(
                mapOf(
                    "questionId" to questionId,
                    "type" to type,
                    "duration" to duration,
                    "deviceType" to localId,
                    "transcription" to transcriptionText,
                    "s3Info" to s3Info
                )
            )
            val result = when (AppConfig.environment) {
                AppStatus.APP -> {
                    CloudService.callCloudFunction(
                        "makeRecordingS3Object",
                        SurveyApi.filterNullValuesOrNull(args),
                        ResponseType.JSON_OBJECT
                    ) as? JsonObject
                }

                else -> {
                    (ApiService.sendHttpRequest("makeRecordingS3Object", args) as? String)?.let {
                        // Non-APP environments get a raw string, decode it as an AppTestResponse
                        // and keep its result only if it is a JSON object.
                        CloudService.json.decodeFromString<ApiService.AppTestResponse>(it).result as? JsonObject
                    }
                }
            } ?: throw Throwable("makeUserUploadImage - no result")
            // The resume runs from a block posted to the main thread, so the result is delivered
            // through MainThread.post.
            suspendCoroutine<JsonObject> { continuation ->
                MainThread.post {
                    continuation.resume(result)
                }
            }
        } catch (throwable: Throwable) {
            SurveyApi.logError(throwable)
            // Failures are logged and rethrown to the caller through the same main-thread post
            // instead of being returned.
            suspendCoroutine<JsonObject> { continuation ->
                MainThread.post {
                    continuation.resumeWithException(throwable)
                }
            }
        }
    }
}
