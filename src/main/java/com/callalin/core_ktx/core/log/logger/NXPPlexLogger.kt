package com.callalin.core_ktx.core.log.logger

import android.os.Build
import com.callalin.core_ktx.core.log.NXPLogBaseData
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.NXPToyLog
import com.callalin.core_ktx.core.networking.rpcs.log.NXPPlexLoggingRequest
import d3.B_2
import d3.C_2
import d3.D_2
import d3.f_2
import d3.x_2
import d3.z_2
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.J_2
import kotlinx.coroutines.X

object NXPPlexLogger : NXPLogger() {
    /**
     * Milliseconds times 10000 plus 0 to 9998, e.g. 1000 ms gives 10000000 plus that random
     * number.
     */
    val instanceID: String = (System.currentTimeMillis() * 10000 + Random(System.currentTimeMillis()).nextInt(9999)).toString()

    private const val MAXIMUM_LOG_BUFFER_SIZE = 1000
    private const val MAXIMUM_SEND_LOG_COUNT = 200
    val logBuffer: LinkedList<NXPPlexLoggingRequest> = LinkedList()

    var sendToServer: Boolean = false

    private val okHttpClient: z_2 by lazy {
        z_2.a_2()
            .c(10L, TimeUnit.SECONDS)
            .b()
    }

    private fun enqueueRequest(toyLogRequest: NXPPlexLoggingRequest) {
        val request = B_2.a_2()
            .p(toyLogRequest.baseUrl)
            .g("POST", C_2.h(toyLogRequest.toyLog.log.toByteArray(), x_2.b("application/json; charset=utf-8")))
            .b()

        okHttpClient
            .newCall(request)
            .p(
                object : f_2 {
                    override fun onFailure(call: d3.e, e: IOException) {
                        // Clearing the flag leaves the entry in the buffer for the 60-second sweep
                        // to send again.
                        toyLogRequest.isSentLog = false
                    }

                    override fun onResponse(call: d3.e, response: D_2) {
                        response.close()
                        scheduleCoroutineAtFixedRate(J_2.a(X.b()), 0.seconds) {
                            // The log was delivered, so it no longer needs to stay buffered
                            logBuffer.remove(toyLogRequest)
                        }
                    }
                }
            )
    }

    private fun sendLogToServer(request: NXPPlexLoggingRequest) {
        // The flag is set before the call so the 60-second sweep skips this entry while the
        // request is in flight.
        request.isSentLog = true
        enqueueRequest(request)
    }

    override fun addLog(
        logLevel: NXPLogLevel,
        category: NXPLogCategory?,
        integrationTestCode: String?,
        message: String?,
        featureMap: Map<Any, Any?>?,
        stackTraceInfo: NXPStackTraceInfo
    ) {
        if (logLevel.value < NXPLogLevel.DEBUG.value) return
        // Once the buffer holds more than 1000 entries, logs below INFO are dropped; INFO and
        // higher are still added, so the buffer can exceed that size.
        if (logLevel.value < NXPLogLevel.INFO.value && logBuffer.size > MAXIMUM_LOG_BUFFER_SIZE) return

        scheduleCoroutineAtFixedRate(J_2.a(X.b()), 0.seconds) {
            val map = mutableMapOf<Any, Any?>()

            // Feature entries go in first, so the fixed keys below overwrite any feature key with
            // the same name.
            map.putAll(maskPersonalDataInObject(featureMap) as Map<Any, Any?>)
            map["message"] = if (!message.isNullOrBlank()) message else ""
            map["createDate"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Calendar.getInstance().time)
            map["logLevel"] = logLevel.toString()
            // INFO maps to the "debug" suffix and DEVELOP to "verbose", so the suffix alone does
            // not identify the level.
            map["log_type"] = NXPLogBaseData.plexIndexPatternKey + '-' + when (logLevel) {
                NXPLogLevel.ERROR -> "error"
                NXPLogLevel.DEVELOP -> "verbose"
                NXPLogLevel.INFO -> "debug"
                NXPLogLevel.VERBOSE -> "verbose"
                NXPLogLevel.DEBUG -> "debug"
            }
            map["className"] = stackTraceInfo.className
            map["methodName"] = stackTraceInfo.methodName
            map["lineNumber"] = stackTraceInfo.lineNumber
            map["instanceID"] = instanceID
                        map["uuid"] = NXPLogBaseData.uuid
            map["uuid2"] = NXPLogBaseData.uuid2
            // The key is left out entirely when the code is null or blank.
            if (!integrationTestCode.isNullOrBlank()) map["integrationTestCode"] = integrationTestCode
            map["serviceID"] = NXPLogBaseData.serviceId
            map["npsn"] = NXPLogBaseData.userId
            // Device info
            map["deviceModel"] = android.os.Build.MODEL
            map["systemVersion"] = Build.VERSION.RELEASE
            map["toyVersion"] = "1.6.14"
            map["userAgent"] = NXPLogBaseData.userAgent
            category?.let {
                map["category"] = it.major
                map["subCategory"] = it.sub
            }
            val toyLog = NXPToyLog(logLevel, toJsonString(map))
            val request = NXPPlexLoggingRequest(toyLog)
            // Levels above DEBUG go to the head of the buffer and are sent at once; DEBUG entries
            // are appended and wait for the periodic sweep.
            if (logLevel.value > NXPLogLevel.DEBUG.value) {
                logBuffer.offerFirst(request)
                sendLogToServer(request)
            } else {
                logBuffer.add(request)
            }
        }
    }

    init {
        // Every 60 seconds, send buffered logs that have not been sent yet
        scheduleCoroutineAtFixedRate(
            J_2.a(X.b()),
            60.seconds,
            60.seconds
        ) {
            var count = 0
            val iterator = logBuffer.iterator()
            for (request in iterator) {
                if (count > MAXIMUM_SEND_LOG_COUNT) break
                if (!request.isSentLog) {
                    if (request.toyLog.logLevel.value >= NXPLogLevel.INFO.value) {
                        count++
                        sendLogToServer(request)
                    } else {
                        // Lower-level logs are only sent when sending to the server is enabled
                        if (sendToServer) {
                            count++
                            sendLogToServer(request)
                        } else {
                            // With sending disabled, the pass ends at the first unsent low-level
                            // entry, so entries after it wait for a later pass.
                            break
                        }
                    }
                }
            }
        }
    }
}
