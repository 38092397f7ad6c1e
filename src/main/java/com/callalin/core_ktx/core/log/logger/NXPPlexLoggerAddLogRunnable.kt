/*
 * Builds one structured log record and queues it for delivery through NXPPlexLogger. run masks
 * personal data in the caller's feature map, then adds the message, a UTC timestamp, the level and
 * a derived log type, the call site, identity and device fields, and the optional category. The
 * map is serialised to JSON, wrapped in an NXPToyLog and an NXPPlexLoggingRequest, and placed in
 * NXPPlexLogger.logBuffer. Levels above DEBUG go to the head of the buffer and are also sent at
 * once, while the rest wait at its tail.
 */
package com.callalin.core_ktx.core.log.logger

import android.os.Build

import com.callalin.core_ktx.core.log.NXPLogBaseData
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.NXPToyLog
import com.callalin.core_ktx.core.networking.rpcs.log.NXPPlexLoggingRequest

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal class NXPPlexLoggerAddLogRunnable(
    private val featureMap: Map<Any, Any?>,
    private val message: String?,
    private val logLevel: NXPLogLevel,
    private val stackTraceInfo: NXPStackTraceInfo,
    private val integrationTestCode: String?,
    private val category: NXPLogCategory?,
) : RunnableCoroutine {

    override suspend fun run() {
        // A null masking result becomes an empty map, and toMutableMap makes a fresh copy, so the
        // puts below never write into featureMap itself.
        val plexLogMap = (maskPersonalDataInObject(featureMap) as Map<Any, Any?>?).orEmpty().toMutableMap()
        plexLogMap["message"] =
            if (message.isNullOrBlank()) "" else message

        // SimpleDateFormat is not thread-safe, so each run builds its own formatter; times are in
        // UTC with millisecond precision.
        val date =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Calendar.getInstance().time)
        plexLogMap["createDate"] = date
        plexLogMap["logLevel"] = logLevel.toString()
        // INFO and DEBUG map to "debug", DEVELOP and VERBOSE to "verbose", ERROR to "error"; with
        // a pattern key of "app", an ERROR log gets log_type "app-error".
        val log_type =
            "${NXPLogBaseData.plexIndexPatternKey}-${
                when (logLevel) {
                    NXPLogLevel.INFO, NXPLogLevel.DEBUG -> "debug"
                    NXPLogLevel.DEVELOP, NXPLogLevel.VERBOSE -> "verbose"
                    NXPLogLevel.ERROR -> "error"
                }
            }"
        plexLogMap["log_type"] = log_type
        plexLogMap["className"] = stackTraceInfo.className
        plexLogMap["methodName"] = stackTraceInfo.methodName
        plexLogMap["lineNumber"] = stackTraceInfo.lineNumber
        plexLogMap["instanceID"] = NXPPlexLogger.instanceID
        plexLogMap["uuid"] = NXPLogBaseData.uuid
        plexLogMap["uuid2"] = NXPLogBaseData.uuid2
        // A null or blank code leaves the key out entirely, rather than storing an empty value.
        if (!integrationTestCode.isNullOrBlank())
            plexLogMap["integrationTestCode"] = integrationTestCode
        plexLogMap["serviceID"] = NXPLogBaseData.serviceId
        plexLogMap["npsn"] = NXPLogBaseData.userId
        plexLogMap["deviceModel"] = Build.MODEL
        plexLogMap["systemVersion"] = Build.VERSION.RELEASE
        plexLogMap["toyVersion"] = "1.6.14.3"
        plexLogMap["userAgent"] = NXPLogBaseData.userAgent

        // Without a category, neither category nor subCategory appears in the record.
        category?.let {
            plexLogMap["category"] = it.major
            plexLogMap["subCategory"] = it.sub
        }
        val logMessage = HashMap(plexLogMap).toJsonString()
        // Send log to plex
        val toyLog = NXPToyLog(
            logLevel = logLevel,
            log = logMessage
        )
        val logRequest = NXPPlexLoggingRequest(toyLog)

        when {
            // The comparison uses each level's numeric value, so the branch depends on how those
            // values are ordered; DEBUG itself, and anything not above it, is only appended.
            logLevel.value > NXPLogLevel.DEBUG.value -> { // if log level is not debug, retry logs is first order
                NXPPlexLogger.logBuffer.offerFirst(logRequest)
                NXPPlexLogger.sendLogToServer(logRequest)
            }
            else -> NXPPlexLogger.logBuffer.add(logRequest)
        }
    }
}
