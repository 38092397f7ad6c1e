/*
 * Records internal stage events as NXPInternalStageLog entries, each pairing a code with a fixed
 * comment, but only while isInternalStageOn is set. Until NPALogInfo reports that the game screen
 * has been entered, entries wait in an in-memory queue. After that, the next enqueue call drains
 * the queue on an IO coroutine and then inserts its own entry through the repository. The log
 * sender is woken after each successful insert. Queue access is synchronized because callers and
 * coroutines can touch it from different threads.
 */
package com.callalin.platform.stat.analytics.internal

import com.callalin.platform.stat.analytics.core.NPALogInfo
import com.callalin.platform.stat.analytics.core.NPALogManager
import com.callalin.platform.stat.analytics.log.NXPInternalStageLog
import com.callalin.platform.stat.analytics.log.NXPLog
import com.callalin.platform.stat.analytics.storage.NPALogRepositoryImpl
import com.callalin.platform.stat.analytics.util.NPALogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NXPInternalStageManager {

    // Time Sync
    const val INTERNAL_STAGE_CODE_TIME_SYNC = 2000
    const val INTERNAL_STAGE_COMMENT_TIME_SYNC = "Time sync has been completed."

    // GeoIP Sync
    const val INTERNAL_STAGE_CODE_GEOIP_SYNC = 2001
    const val INTERNAL_STAGE_COMMENT_GEOIP_SYNC = "Geoip sync has been completed"

    // NXLog
    // 최초 NXLog를 전송한 경우
    const val INTERNAL_STAGE_CODE_SEND_FIRST_LOG = 2002
    const val INTERNAL_STAGE_COMMENT_SEND_FIRST_LOG = "NXLog sent for the first time."

    // Initialize
    const val INTERNAL_STAGE_CODE_INITIALIZE_SYSTEM_INFO = 1001
    const val INTERNAL_STAGE_COMMENT_INITIALIZE_SYSTEM_INFO = "System information has been initialized."
    /**
     * This code is listed after 1001 but is numerically lower. The order of the constants does not
     * matter, because getPredefinedComment looks codes up by value.
     */
    const val INTERNAL_STAGE_CODE_INITIALIZE = 1000
    const val INTERNAL_STAGE_COMMENT_INITIALIZE = "Initialization has been started."

    // Database
    const val INTERNAL_STAGE_CODE_OPEN_DATABASE = 1002
    const val INTERNAL_STAGE_COMMENT_OPEN_DATABASE = "Database has been opened."
    const val INTERNAL_STAGE_CODE_UPGRADE_DATABASE = 1003
    const val INTERNAL_STAGE_COMMENT_UPGRADE_DATABASE = "Database has been upgraded."

    // EnterGameScreen
    const val INTERNAL_STAGE_CODE_ENTER_GAME_SCREEN = 3000
    const val INTERNAL_STAGE_COMMENT_ENTER_GAME_SCREEN = "It has been entered for the first time."

    // Login
    const val INTERNAL_STAGE_CODE_LOGIN_FIRST = 3001
    const val INTERNAL_STAGE_COMMENT_LOGIN_FIRST = "It has been logged in for the first time."

    // Enqueue Log
    // 최초 로그를 Database Insert 하는 경우
    const val INTERNAL_STAGE_CODE_ENQUEUE_FIRST_LOG = 1004
    const val INTERNAL_STAGE_COMMENT_ENQUEUE_FIRST_LOG = "NXLog enqueued for the first time."

    const val META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn"
    @JvmField
    var isInternalStageOn : Boolean = false

    // Queue
    private val internalLogQueue: ArrayDeque<NXPLog> = ArrayDeque<NXPLog>()

    // 로그를 전송하는 시점은 2가지가 있음.
    // 1. 실시간 전송 - IsEnterGameScreen이 true인 경우 - 바로 Insert
    // 2. 지연 전송 - IsEnterGameScreen이 false인 경우 - Queue에 넣고 대기, 화면 진입 후 전송
    private fun createLogBody(stageCode: Int, comment: String, info: Map<String, Any?>? = null): NXPInternalStageLog {
        // Builds the entry when enqueueInternalStage is called, so a queued entry keeps the
        // comment and info values from that moment.
        val internalStabilityLog = NXPInternalStageLog()
        internalStabilityLog.stageCode = stageCode
        internalStabilityLog.comment = comment

        // Only the five listed keys are read. A missing or null value leaves that field untouched.
        // Values must have the matching types, Int for requestCount and errorCode and String for
        // the rest, or the cast throws.
        if (info != null) {
            (info["requestCount"] as Int?)?.let { requestCount ->
                internalStabilityLog.requestCount = requestCount
            }

            (info["requestTime"] as String?)?.let { requestTime ->
                internalStabilityLog.requestTime = requestTime
            }

            (info["elapsedTime"] as String?)?.let { elapsedTime ->
                internalStabilityLog.elapsedTime = elapsedTime
            }

            (info["errorCode"] as Int?)?.let { errorCode ->
                internalStabilityLog.errorCode = errorCode
            }

            (info["error"] as String?)?.let { error ->
                internalStabilityLog.error = error
            }
        }

        // Runs only after every field above is assigned, so whatever it derives from them includes
        // the values copied from info.
        internalStabilityLog.createLogBody()

        return internalStabilityLog
    }

    private fun getPredefinedComment(stageCode: Int): String {
        // An unknown code such as 9999 yields an empty comment rather than an error, and the entry
        // is still built and stored.
        return when (stageCode) {
            // Time Sync
            INTERNAL_STAGE_CODE_TIME_SYNC ->
                INTERNAL_STAGE_COMMENT_TIME_SYNC
            // GeoIP Sync
            INTERNAL_STAGE_CODE_GEOIP_SYNC ->
                INTERNAL_STAGE_COMMENT_GEOIP_SYNC
            // 최초 NXLog 전송 시
            INTERNAL_STAGE_CODE_SEND_FIRST_LOG ->
                INTERNAL_STAGE_COMMENT_SEND_FIRST_LOG
            //Initialize
            INTERNAL_STAGE_CODE_INITIALIZE_SYSTEM_INFO ->
                INTERNAL_STAGE_COMMENT_INITIALIZE_SYSTEM_INFO
            INTERNAL_STAGE_CODE_INITIALIZE ->
                INTERNAL_STAGE_COMMENT_INITIALIZE
            // Database Loading
            INTERNAL_STAGE_CODE_OPEN_DATABASE ->
                INTERNAL_STAGE_COMMENT_OPEN_DATABASE
            INTERNAL_STAGE_CODE_UPGRADE_DATABASE ->
                INTERNAL_STAGE_COMMENT_UPGRADE_DATABASE
            // Enter GameScreenActivity 최초 진입 시
            INTERNAL_STAGE_CODE_ENTER_GAME_SCREEN ->
                INTERNAL_STAGE_COMMENT_ENTER_GAME_SCREEN
            // Login
            INTERNAL_STAGE_CODE_LOGIN_FIRST ->
                INTERNAL_STAGE_COMMENT_LOGIN_FIRST
            // Enqueue Time if insert first log
            INTERNAL_STAGE_CODE_ENQUEUE_FIRST_LOG ->
                INTERNAL_STAGE_COMMENT_ENQUEUE_FIRST_LOG
            else -> {
                ""
            }
        }
    }

    @JvmOverloads
    fun enqueueInternalStage(
        stageCode: Int,
        info: Map<String, Any?>? = null
    ) {
        // With the flag off, nothing is built or queued and an error-level message is logged on
        // every call.
        if (!isInternalStageOn) {
            NPALogger.e("Internal Stage Log OFF.")
            return
        }

        // make comment using Stage Code
        val comment = getPredefinedComment(stageCode)
        val internalStageLog = createLogBody(stageCode, comment, info)

        // 로그 타입 및 전송 지연 체크
        val isEnterGameScreen = NPALogInfo.getInstance().isEnterGameScreen()

        // EnterGameScreen Activity 진입 여부로 NXLog Insert 시점 결정
        if (!isEnterGameScreen) {
            // Queued entries stay here until a later call arrives after the game screen has been
            // entered, because only that branch drains the queue.
            synchronized(internalLogQueue) { internalLogQueue.add(internalStageLog) }
            NPALogger.d("Queueing Internal Stability Log. Stage Code : $stageCode, Comment : $comment")
        } else {
            // Each call launches its own coroutine, so two drain loops can run at once. The locked
            // removal still hands each entry to exactly one loop.
            CoroutineScope(Dispatchers.IO).launch {
                val repository = NPALogRepositoryImpl.getInstance()
                while (true) {
                    // Only the removal is locked, so the slower insert runs outside the lock. The
                    // loop stops once removeFirstOrNull finds the queue empty.
                    val log = synchronized(internalLogQueue) { internalLogQueue.removeFirstOrNull() } ?: break
                    // createLog runs at insert time, not at queue time, for both drained and
                    // current entries.
                    log.createLog()
                    val result = repository.insertInternalStageLog(log)

                    // The sender is notified only after a successful insert. A failed entry is
                    // logged and is not put back in the queue.
                    if (result) {
                        NPALogManager.getInstance().notifyLogSender()
                    }

                    NPALogger.d("Enqueue Internal Stability Log. Success : $result, Comment : ${log.logBody["comment"]}")
                }

                // The current entry is inserted after everything this coroutine drained, so within
                // one coroutine earlier stages reach the repository first.
                internalStageLog.createLog()
                val result = repository.insertInternalStageLog(internalStageLog)

                if (result) {
                    NPALogManager.getInstance().notifyLogSender()
                }

                NPALogger.d("Enqueue Internal Stability Log. Success : $result, Stage Code : $stageCode, Comment : $comment")
            }
        }
    }
}
