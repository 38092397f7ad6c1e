/*
 * Bridges the app to the NPAnalytics logging library. initialize configures the library from
 * application config, then registers observers for game identifiers, session changes and WAF
 * errors. The init block hooks application creation and process start/stop. Almost every public
 * call is posted to the handler from NXPNXLogThreadHandler, checks isInitialized there and
 * forwards to NPAnalytics. The library's boolean callback is turned into an NPAnalyticsResult and
 * handed to the listener on an IO coroutine. Free-form log data arrives as JSON strings and is
 * parsed into maps with Gson; the shared userInfo collects the session identity and is pushed
 * whenever the user changes, and a one-shot log sender restart can be requested at any time and
 * runs on a later eligible log call.
 */
package com.callalin.platform.stat

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationLifeCycleManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.util.NXStringUtil
import com.callalin.core.util.NXWAFErrorObserver
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.GameIdentifiersObserver
import com.callalin.platform.games.Games
import kr.co.callalin.npaccount.stats.analytics.NPAGameClientInfo
import kr.co.callalin.npaccount.stats.analytics.NPAUserInfo
import kr.co.callalin.npaccount.stats.analytics.NPAnalytics
import com.callalin.platform.stat.analytics.core.NPACallbackManager
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFieldFilterType
import kr.co.callalin.npaccount.stats.analytics.feature.systemsnapshot.NPASystemInfo
import kr.co.callalin.npaccount.stats.analytics.log.INPALog
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NXPNXLog {
    /**
     * Field names of the JSON body built by sendNXCommandInfo.
     */
    private const val KEY_WORLD_ID = "world_id"
    private const val KEY_GAME_CHARACTER_ID = "gcid"
    private const val KEY_GAME_SERVER_ID = "gsid"
    private const val KEY_GAME_ID = "gid"
    private const val KEY_GAME_USER_ID = "guid"
    private const val KEY_CHANNEL_ID = "channel_id"
    private const val KEY_REASON = "reason"
    private const val KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype" // onCreate, onResume, onPause
    private const val KEY_OS_TYPE = "ostype" // A
    /**
     * Log type names passed to sendNXLog for command info, WAF errors and process lifecycle
     * reports.
     */
    private const val KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo"
    private const val KEY_TYPE_TOY_WAF = "TOY_WAF"
    private const val KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow"

    /**
     * Set only at the end of a successful initialize; posted tasks and getCommonField check it, so
     * calls made before then report NXLOG_NOT_INITIALIZE or do nothing.
     */
    private var isInitialized = false
    /**
     * One mutable identity object reused for every push to NPAnalytics; accountNo and sessionId
     * written by the public setUserInfo stay in it until clearUserInfo nulls them.
     */
    private var userInfo =  NPAUserInfo()
    /**
     * User id of the last session seen by sessionObserver; each new session is compared with it to
     * decide whether the user actually changed.
     */
    private var lastToyUserId: String? = null
    /**
     * Sticky request flag: once a forced restart sets it, nothing clears it, so each later
     * eligible call retries until restartedLogSender records a success.
     */
    private var needToRestartLogSender = false
    /**
     * Lets the restart succeed at most once even when several tasks reach it; set back to false
     * after a failed attempt.
     */
    private val restartedLogSender = AtomicBoolean(false)

    /**
     * Period handed to restartLogSender; with the unit below it is one second.
     */
    private const val LOG_SENDER_PERIOD = 1L
    private val LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS

    /**
     * Registered from the init block; the lifecycle manager supplies the Application that
     * initialize needs.
     */
    private val applicationLifecycleCallback = NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks { application: Application? ->
        ToyLog.dd("NXLog ApplicationLifecycleCallbacks, application: $application")
        initialize(application!!)
        // processLifecycleObserver ignores ON_CREATE, so the launch is reported here, after
        // initialize, so the queued send finds isInitialized set when initialization succeeded.
        reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE) // onCreate event 대응
    }

    /**
     * Fires when Games reports new identifiers and pairs them with the current session's user id,
     * read at callback time, in a command info log.
     */
    private val gameIdentifiersObserver = GameIdentifiersObserver { gameIdentifiers: GameIdentifiers ->
        val toySession = NXToySessionManager.getInstance().session
        sendNXCommandInfo(toySession.userId, gameIdentifiers)
    }

    /**
     * Keeps userInfo and lastToyUserId in step with the session manager; registered in initialize.
     */
    private val sessionObserver: NXPToySessionObserver = object : NXPToySessionObserver {
        override fun onChange(newSession: NXToySession?) {
            updateUserInfo(newSession)
        }

        override fun onUpdate(newSession: NXToySession) {
            updateUserInfo(newSession)
        }

        // Example: lastToyUserId "100" and a session with "200". The ids differ and the old one is
        // non-empty, so the old identity is cleared, lastToyUserId becomes "200", the new identity
        // is pushed and command info is sent. With the same id "100", userInfo is still refreshed
        // from the session but no command info is sent.
        private fun updateUserInfo(session: NXToySession?) {
            var needToUpdate = false
            if (session != null) {
                val newUserId = session.userId
                val currUserId = lastToyUserId
                val isDifferentUserId = NXPStringUtil.getOrEmpty(newUserId) != NXPStringUtil.getOrEmpty(currUserId)
                needToUpdate = isDifferentUserId
                // No clear on the first login, when the previous id is null or empty; only when
                // one user replaces another.
                if (isDifferentUserId && NXPStringUtil.isNotEmpty(currUserId)) {
                    clearUserInfo()
                }
                if (isDifferentUserId) {
                    lastToyUserId = newUserId
                }
                // clearUserInfo and setUserInfo each post to the log handler, so the clear is
                // queued ahead of the new identity.
                setUserInfo()
            } else {
                needToUpdate = true
                lastToyUserId = null
                clearUserInfo()
            }

            // Command info carries the current identifiers from Games whenever the user id changed
            // or the session went away.
            if (needToUpdate) {
                sendNXCommandInfo(lastToyUserId, Games.getInstance())
            }
        }
    }

    /**
     * Example: status 403 becomes {"waferrorcode":"403"} as pretty-printed JSON, which sendNXLog
     * parses back into a map before enqueueing.
     */
    private val wafErrorObserver = NXWAFErrorObserver { statusCode: Int ->
        val data = NXPJsonUtil.toPrettyPrintingJsonString(mapOf("waferrorcode" to statusCode.toString()))
        sendNXLog(KEY_TYPE_TOY_WAF, data)
        ToyLog.dd("sendNXLog with type : $KEY_TYPE_TOY_WAF, logData : $data")
    }

    /**
     * Only process start and stop are reported. ProcessLifecycleOwner sends ON_START when the app
     * comes to the foreground and ON_STOP after it leaves, and these are logged as onResume and
     * onPause.
     */
    private val processLifecycleObserver = LifecycleEventObserver { lifecycleOwner: LifecycleOwner, event: Lifecycle.Event ->
        when (event) {
            Lifecycle.Event.ON_START,
            Lifecycle.Event.ON_STOP -> reportProcessLifecycleLog(event)
            else -> {}
        }
    }

    /**
     * Builds the Mobile_ApplicationFlow body. For example, ON_STOP gives
     * {"applicationflowtype":"onPause","ostype":"A"}, and any other event yields only the ostype
     * field.
     */
    private fun reportProcessLifecycleLog(eventType: Lifecycle.Event) {
        val processLifecycleEvent: MutableMap<String, String> = mutableMapOf()
        when (eventType) {
            Lifecycle.Event.ON_CREATE -> processLifecycleEvent[KEY_PROCESS_LIFECYCLE_EVENT] = "onCreate"
            Lifecycle.Event.ON_START -> processLifecycleEvent[KEY_PROCESS_LIFECYCLE_EVENT] = "onResume"
            Lifecycle.Event.ON_STOP -> processLifecycleEvent[KEY_PROCESS_LIFECYCLE_EVENT] = "onPause"
            else -> {}
        }
        processLifecycleEvent[KEY_OS_TYPE] = "A"

        val logData = NXPJsonUtil.toJsonString(processLifecycleEvent)
        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, logData)
    }

    /**
     * Runs once, on the object's first access; until then neither the creation callback nor the
     * start/stop observer is registered, so those events are not logged.
     */
    init {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback)
        ProcessLifecycleOwner.get().lifecycle.addObserver(processLifecycleObserver)
    }

    /**
     * config에 있는 default 값들을 적용
     */
    private fun applyPresetFilterType() {
        // Called by initialize before the service id check, so presets are applied even when
        // initialization then gives up.
        ToyLog.dd("applyPresetFilterType")
        val configManager = NXPApplicationConfigManager.getInstance()
        val presetKeys = mapOf(
            NPALogFieldFilterType.NPALogFieldFilterTypeExclude to configManager.nxLogFieldFilterTypeExclude,
            NPALogFieldFilterType.NPALogFieldFilterTypeHashing to configManager.nxLogFieldFilterTypeHashing,
            NPALogFieldFilterType.NPALogFieldFilterTypeMasking to configManager.nxLogFieldFilterTypeMasking
        )

        // Each key of each non-empty config array is registered with its filter type; null or
        // empty arrays are skipped, and the result of each registration is only logged.
        presetKeys.forEach { (filterType, arr) ->
            if (arr.isNullOrEmpty()) {
                return@forEach
            }
            arr.forEach { key ->
                val res = NPAnalytics.getInstance().presetCommonFieldFilter(key, filterType)
                ToyLog.dd("result : $res filterType : $filterType key : $key")
            }
        }
    }

    /**
     * Only accountNo and sessionId are reset in userInfo; guid and the other session fields are
     * overwritten by the next setUserInfo.
     */
    private fun clearUserInfo() {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@post
            }
            with(userInfo) {
                accountNo = null
                sessionId = null
            }
            ToyLog.dd("clear NXPUserInfo")
            // Passing null removes the user from NPAnalytics until setUserInfo pushes the object
            // again.
            NPAnalytics.getInstance().setUserInfo(null)
        }
    }

    /**
     * Parses a JSON object string with Gson. Malformed input is logged and becomes null, so
     * callers enqueue a log with no body instead of failing. Numbers come back as Double: {"a":1}
     * gives a=1.0.
     */
    private fun convertDataToMap(data: String): Map<String, Any>? {
        var converted: Map<String, Any>?
        try {
            val type = object : TypeToken<Map<String?, Any?>?>() {}.type
            converted = Gson().fromJson<Map<String, Any>>(data, type)
        } catch (e: Exception) {
            ToyLog.dd("NXLog convertDataToMap exception: " + e.message)
            converted = null
        }

        return converted
    }

    /**
     * The listener runs on a new coroutine on Dispatchers.IO, not on the log handler thread; with
     * no listener nothing is launched.
     */
    private fun dispatchResult(result: NPAnalyticsResult, listener: NXPAnalyticsListener?) {
        if (listener == null) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            listener.invoke(result)
        }
    }

    /**
     * Adapts the boolean callback of NPAnalytics; the error code handed to createAnalyticsResult
     * is UNKNOWN_ERROR whether the call succeeded or not.
     */
    private fun dispatchResult(isSuccess: Boolean, listener: NXPAnalyticsListener?) {
        dispatchResult(NPACallbackManager.getInstance().createAnalyticsResult(isSuccess, NXToyErrorCode.UNKNOWN_ERROR), listener)
    }

    /**
     * Names only three environments; any other value gives null, which leaves nexonSnType null in
     * setUserInfo.
     */
    private fun getAuthEnvironment(): String? {
        return when (NXPService.getAuthenticationEnvironment()) {
            NXPAuthenticationEnvironment.KRPC -> "KRPC"
            NXPAuthenticationEnvironment.JPPC -> "JPPC"
            NXPAuthenticationEnvironment.ARENA -> "ARENA"
            else -> null
        }
    }

    /**
     * The first non-zero source wins: the session's own serial, then njUserInfo.memberSN, then
     * arenaUserInfo.globalUserNo, else 0. Example: nexonSn 0 with njUserInfo present takes
     * memberSN even when arenaUserInfo is also set.
     */
    private fun getNexonSN(session: NXToySession): Long {
        return when {
            session.nexonSn != 0L -> session.nexonSn
            session.njUserInfo != null -> session.njUserInfo!!.memberSN
            session.arenaUserInfo != null -> session.arenaUserInfo!!.globalUserNo
            else -> 0
        }
    }

    /**
     * Returns false before initialization or when the restart fails, true otherwise; callers
     * ignore the value. A forced request made before initialize still sets the flag, so the first
     * eligible log call after initialization performs the restart.
     */
    private fun restartLogSenderIfNeeded(isForceRestart: Boolean): Boolean {
        if (isForceRestart) {
            needToRestartLogSender = true
        }

        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.")
            return false
        }

        // getAndSet claims the restart atomically, so two callers cannot both start one; a failure
        // hands the claim back so the next call retries.
        if(needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            val isSucceededRestartLogSender = NPAnalytics.getInstance().restartLogSender(LOG_SENDER_PERIOD, LOG_SENDER_TIME_UNIT)
            if(!isSucceededRestartLogSender) {
                restartedLogSender.set(false)
                ToyLog.d("NXLog : failed to restartLogSender.")
                return false
            }
            ToyLog.dd("NXLog : restartLogSender succeeded.")
        }

        return true
    }

    /**
     * reason is always empty and gid comes from the configured service id; every other field falls
     * back to an empty string when null, so a logged-out user gives guid "".
     */
    private fun sendNXCommandInfo(toyUserId: String?, gameIdentifiers: GameIdentifiers) {
        val param = mapOf(
            KEY_REASON to "",
            KEY_GAME_ID to NXPApplicationConfigManager.getInstance().serviceId,
            KEY_GAME_SERVER_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.nxcmdServerID),
            KEY_GAME_USER_ID to NXPStringUtil.getOrEmpty(toyUserId),
            KEY_GAME_CHARACTER_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.characterID),
            KEY_WORLD_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.worldID),
            KEY_CHANNEL_ID to NXPStringUtil.getOrEmpty(gameIdentifiers.channelID)
        )
        val logData = NXPJsonUtil.toPrettyPrintingJsonString(param)
        ToyLog.dd("$KEY_TYPE_TOY_NX_COMMAND_INFO : $logData")
        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, logData)
    }

    /**
     * Reads the session when the task runs, not when it was posted, so the pushed identity
     * reflects the latest session.
     */
    private fun setUserInfo() {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                return@post
            }
            val session = NXToySessionManager.getInstance().session
            // A null or empty user id is stored as "0", which makes npsn 0 as well.
            val userId = if (NXPStringUtil.isNullOrEmpty(session.userId)) "0" else session.userId
            with(userInfo) {
                guid = userId
                npsn = userId!!.toLong()
                umk = session.umKey
                nexonSn = getNexonSN(session)
                // nexonSn이 0인 경우에는 nexonSnType을 설정하지 않음
                nexonSnType = if(nexonSn == null || nexonSn != 0L) {
                    // With a non-zero serial the type is the environment name, which can itself be
                    // null.
                    getAuthEnvironment()
                } else {
                    null
                }
                tpaType = session.getType().toString()
            }
            ToyLog.dd("NXLog : userInfo.npsn: " + userInfo.npsn + ", userInfo.guid: " + userInfo.guid + ", userInfo.umk: " + userInfo.umk + ", userInfo.nexonSn: " + userInfo.nexonSn + ", userInfo.nexonSnType: " + userInfo.nexonSnType + ", userInfo.tpaType: " + userInfo.tpaType)
            // The same userInfo instance is handed over on every push, including any accountNo and
            // sessionId set by the public setUserInfo.
            NPAnalytics.getInstance().setUserInfo(userInfo)
        }
    }


    /**
     * Called from the application creation callback. The order is presets first, then NPAnalytics
     * initialize, then the observers; isInitialized is set only after all of that has run.
     */
    fun initialize(application: Application) {
        val applicationConfigManager = NXPApplicationConfigManager.getInstance()
        applyPresetFilterType()
        val analyticsServiceId = applicationConfigManager.analyticsServiceID
        val toyServiceId = applicationConfigManager.serviceId

        // Identity numbers are reset to 0 even when the checks below stop initialization.
        userInfo.npsn = 0
        userInfo.nexonSn = 0

        // A missing service id or the "NotUsed" marker returns with isInitialized still false, so
        // every later guarded call reports NXLOG_NOT_INITIALIZE.
        if (NXPStringUtil.isNull(analyticsServiceId) || NXPStringUtil.isNull(toyServiceId) || analyticsServiceId == "NotUsed") {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.")
            return
        }

        val exposedInfo: NPAGameClientInfo = NPAGameClientInfo()
        exposedInfo.serviceId = analyticsServiceId

        val commonPreference = NXToyCommonPreferenceController.getInstance()
        // mid stays an empty string when the common preference store is not available.
        var mid = ""
        if (commonPreference.getPreference() != null) {
            mid = commonPreference.getUUID()
        }
        exposedInfo.mid = mid

        // region domain 정보 추가
        val analyticsRegionHost = applicationConfigManager.analyticsRegionHost
        // The region host is applied only when present and not "NotUsed".
        if (NXPStringUtil.isNotEmpty(analyticsRegionHost) && analyticsRegionHost != "NotUsed") {
            exposedInfo.regionDomain = analyticsRegionHost
        }

        // analyticsCustomConfig 가 null 인 경우 apply 하지 않음
        val analyticsCustomConfig = applicationConfigManager.analyticsCustomConfig
        if (NXPStringUtil.isNotEmpty(analyticsCustomConfig)) {
            // A custom config that is not valid JSON becomes null through convertDataToMap.
            exposedInfo.customConfig = convertDataToMap(analyticsCustomConfig)
        }

        exposedInfo.appLocale = commonPreference.getLocale()
        exposedInfo.toyVersion = "1.6.14.3"

        NPAnalytics.getInstance().initialize(application, exposedInfo)

        // Observers are added only after NPAnalytics.initialize, so their callbacks reach an
        // initialized library.
        Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiersObserver)
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
        NXToyRequestPostman.getInstance().addWafErrorObserver(wafErrorObserver)
        ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceId + ", analyticsServiceId :" + analyticsServiceId + ", nxlog version : " + "3.2.15.0")

        // Reset so the first callback with a logged-in session counts as a user change and sends
        // command info.
        lastToyUserId = null
        isInitialized = true
    }

    /**
     * Runs on the log handler like the other enqueue calls. Before initialization the listener
     * gets NXLOG_NOT_INITIALIZE; otherwise any pending log sender restart is attempted first.
     */
    fun enqueueErrorLog(errorCode: Int, comment: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            restartLogSenderIfNeeded(false)
            ToyLog.dd("NXLog enqueue ErrorLog.")
            NPAnalytics.getInstance().enqueueErrorLog(errorCode, comment) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * logData must be a JSON object string; it is parsed into a map, and null or unparsable data
     * is enqueued with a null body.
     */
    fun enqueueLog(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            restartLogSenderIfNeeded(false)
            ToyLog.dd("NXLog enqueueLog.")
            NPAnalytics.getInstance().enqueueLog(type, logData?.let { convertDataToMap(it) }) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Same flow as enqueueLog; the once-only handling is left to NPAnalytics.enqueueLogOnlyOnce.
     */
    fun enqueueLogOnlyOnce(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            restartLogSenderIfNeeded(false)
            ToyLog.dd("NXLog enqueueLogOnlyOnce.")
            NPAnalytics.getInstance().enqueueLogOnlyOnce(type, logData?.let { convertDataToMap(it) }) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Same flow as enqueueErrorLog, with a stage code in place of an error code.
     */
    fun enqueueStageLog(stageCode: Int, comment: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            restartLogSenderIfNeeded(false)
            ToyLog.dd("NXLog enqueue StageLog.")
            NPAnalytics.getInstance().enqueueStageLog(stageCode, comment) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Unlike the enqueue calls above, does not attempt the pending log sender restart.
     */
    fun enqueueSystemInfoLog(extraInfo: Any?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog enqueue SystemInfoLog.")
            NPAnalytics.getInstance().enqueueSystemInfoLog(extraInfo) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Runs synchronously on the caller's thread, not on the log handler, and returns null before
     * initialization.
     */
    fun getCommonField(key: String?): String? {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.")
            return null
        }
        ToyLog.dd("NXLog getCommonField.")
        return NPAnalytics.getInstance().getCommonField(key)
    }

    /**
     * No log sender restart here; the key is passed to NPAnalytics as given, even when null.
     */
    fun removeExtraCommonField(key: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog removeExtraCommonField. key : \"$key")
            NPAnalytics.getInstance().removeExtraCommonField(key) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Posted and guarded like the others; the removal itself is done by NPAnalytics.
     */
    fun removeInfoUserLogBody(listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("Remove InfoUser LogBody")
            NPAnalytics.getInstance().removeInfoUserLogBody { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Forces a restart request on the log handler and reports no result. Before initialization
     * only the request flag is kept, and the first later log call acts on it.
     */
    fun restartLogSender() {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            restartLogSenderIfNeeded(true)
        }
    }

    /**
     * Enqueues a developer log at the given level without attempting the log sender restart.
     */
    fun sendDevLog(level: Int, message: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog enqueue sendDevLog.")
            NPAnalytics.getInstance().enqueueDevLog(level, message) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Both branches enqueue the funnel; when NXStringUtil.isNull reports funnelInfo null, it is
     * forwarded as null and just not written to the debug log.
     */
    fun sendFunnel(funnelName: String?, funnelInfo: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            restartLogSenderIfNeeded(false)
            if (NXStringUtil.isNull(funnelInfo)) {
                NPAnalytics.getInstance().enqueueFunnelLog(funnelName, null) { isSuccess -> dispatchResult(isSuccess, listener) }
                return@post
            }
            ToyLog.dd("NXLog : enqueueLog $funnelInfo")
            NPAnalytics.getInstance().enqueueFunnelLog(funnelName, funnelInfo) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Main path for typed logs, including the WAF, command info and lifecycle reports built above.
     * The body is parsed inside getNXLogBody, so parsing runs each time NPAnalytics calls it, not
     * when the log is posted.
     */
    fun sendNXLog(type: String?, logData: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.d("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            restartLogSenderIfNeeded(false)
            ToyLog.dd("NXLog.sendNXLog")
            NPAnalytics.getInstance().enqueueNxLog(object : INPALog {
                override fun getTypeName(): String? = type
                override fun getNXLogBody(): Map<*, *>? = logData?.let { convertDataToMap(it) }
            }) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * A null locale is ignored. The value goes to NPASystemInfo rather than NPAnalytics, and no
     * result is reported.
     */
    fun setAppLocale(appLocale: String?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init.")
                return@post
            }
            ToyLog.dd("NXLog setAppLocale : $appLocale")
            if(appLocale == null) {
                return@post
            }
            NPASystemInfo.getInstance().setAppLocale(appLocale)
        }
    }

    /**
     * Forwards the state message to setCurrGameState without attempting the log sender restart.
     */
    fun setCurrentGameState(stateMessage: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog setCurrentGameState. stateMessage : $stateMessage")
            NPAnalytics.getInstance().setCurrGameState(stateMessage) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Forwards the level to NPAnalytics.setDevLogLevel without attempting the log sender restart.
     */
    fun setDevLogLevel(level: Int, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog setDevLogLevel.")
            NPAnalytics.getInstance().setDevLogLevel(level) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Key and value are written unmasked to the debug log and forwarded unchanged.
     */
    fun setExtraCommonField(key: String?, value: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog setExtraCommonField. key : \"" + key + "\"" + " value : \"" + value)
            NPAnalytics.getInstance().setExtraCommonField(key, value) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Forwards key and value to setUserExtraInfo after the usual initialization check.
     */
    fun setUserExtraInfo(key: String?, value: String?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog enqueue setUserExtraInfo.")
            NPAnalytics.getInstance().setUserExtraInfo(key, value) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * value may be any object; it is forwarded as is to assignInfoUser.
     */
    fun assignInfoUser(key: String?, value: Any?, listener: NXPAnalyticsListener?) {
        NXPNXLogThreadHandler.getNxlogHandler().post {
            if (!isInitialized) {
                ToyLog.dd("NXLog : NXlog need to init. send fail.")
                val result = NPACallbackManager.getInstance().createAnalyticsResult(false, NXToyErrorCode.NXLOG_NOT_INITIALIZE)
                dispatchResult(result, listener)
                return@post
            }
            ToyLog.dd("NXLog enqueue assignInfoUser.")
            NPAnalytics.getInstance().assignInfoUser(key, value) { isSuccess -> dispatchResult(isSuccess, listener) }
        }
    }

    /**
     * Fire-and-forget variant: with no listener, dispatchResult returns at once and the outcome is
     * not reported.
     */
    fun sendNXLog(type: String?, logData: String?) {
        sendNXLog(type, logData, null)
    }

    /**
     * Fields are written on the caller thread, even before initialization, and kept in userInfo.
     * The posted push sends them with the session identity once NXLog is initialized; otherwise a
     * later session change pushes them.
     */
    fun setUserInfo(accountNo: String?, sessionId: String?) {
        // sessionId는 로그에 값을 남기지 않음
        ToyLog.dd("NXLog : setUserInfo. accountNo:" + accountNo + ", sessionId:" + (if (sessionId.isNullOrEmpty()) sessionId else "****"))
        with(userInfo) {
            this.accountNo = accountNo
            this.sessionId = sessionId
        }
        setUserInfo()
    }

}
