/*
 * Builds an internal-stage log body: the caller sets the public fields, then createLogBody copies
 * them into NXPLog's logBody, which must be non-empty before NXPLog.createLog adds the header. A
 * companion field shared by all instances holds the last stage code, so each body also reports the
 * stage logged before it.
 */
package com.callalin.platform.stat.analytics.log

import com.callalin.platform.stat.analytics.util.NPALogger

/**
 * With the defaults the type is NXLog_InternalStage, which lacks the TOY_ prefix, so NXPLog adds
 * no info_user to these logs.
 */
class NXPInternalStageLog @JvmOverloads constructor(
    isExternalLog: Boolean = true,
    logType: String = NXPNXLogType.InternalStage.logType,
    summaryType: Int = 2
) : NXPLog(isExternalLog, logType, summaryType) {

    var stageCode = 0
    var requestCount = 0
    var requestTime: String? = null
    var elapsedTime: String? = null
    var errorCode = 0
    var error: String? = null
    var comment: String = ""

    override fun createLogBody(): Boolean {
        NPALogger.i("setLogBody in $logType")

        val map: MutableMap<String, Any> = mutableMapOf(
            KEY_INTERNAL_STAGE_CODE to stageCode,
            KEY_INTERNAL_STAGE_PREV_CODE to internalPrevStage,
            KEY_INTERNAL_STAGE_COMMENT to comment
        )

        // requestCount is sent only alongside a non-null requestTime, and errorCode likewise only
        // alongside a non-null error.
        requestTime?.let {
            map[KEY_INTERNAL_STAGE_REQUEST_COUNT] = requestCount
            map[KEY_INTERNAL_STAGE_REQUEST_TIME] = it
        }

        elapsedTime?.let {
            map[KEY_INTERNAL_STAGE_ELAPSED_TIME] = it
        }

        error?.let {
            map[KEY_INTERNAL_STAGE_ERROR_CDOE] = errorCode
            map[KEY_INTERNAL_STAGE_ERROR] = it
        }

        // Set after prevStage has been read: logging stage 5 and then stage 7 reports prevStage
        // -3, then 5.
        internalPrevStage = stageCode

        super.logBody.putAll(map)

        return true
    }

    companion object {
        // Stage code of the last logged stage, shared by all instances
        private var internalPrevStage = -3

        private const val KEY_INTERNAL_STAGE_CODE = "stage"
        private const val KEY_INTERNAL_STAGE_PREV_CODE = "prevStage"
        private const val KEY_INTERNAL_STAGE_REQUEST_COUNT = "requestCount"
        private const val KEY_INTERNAL_STAGE_REQUEST_TIME = "requestTime"
        private const val KEY_INTERNAL_STAGE_ELAPSED_TIME = "elapsedTime"
        private const val KEY_INTERNAL_STAGE_ERROR_CDOE = "errorCode"
        private const val KEY_INTERNAL_STAGE_ERROR = "error"
        private const val KEY_INTERNAL_STAGE_COMMENT = "comment"
    }
}
