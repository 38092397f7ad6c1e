/*
 * Buffers structured log entries in memory and posts them as JSON to a logging endpoint over
 * OkHttp. addLog masks the caller's feature map and adds the message, a timestamp, the level, the
 * call site, identifiers and device fields. It then either puts the entry at the head of the
 * buffer and sends it at once, or appends it to wait. A sweep every 60 seconds sends entries not
 * marked as sent, and a successful response removes the entry. Every buffer change runs as an
 * action of scheduleCoroutineAtFixedRate, which serializes them behind one shared mutex.
 */
package com.callalin.core_ktx.core.log.logger

import android.os.Build
import com.callalin.core_ktx.core.log.NXPLogBaseData
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.NXPToyLog
import com.callalin.core_ktx.core.networking.rpcs.log.NXPPlexLoggingRequest
import android.os.Bundle
import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.reflect.KProperty1
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

object NXPPlexLogger : NXPLogger() {
    /**
     * Milliseconds times 10000 plus a random 0 to 9998, so 1000 ms with a random 42 gives
     * "10000042"; set once, when the object is first used.
     */
    val instanceID: String = (System.currentTimeMillis() * 10000 + Random(System.currentTimeMillis()).nextInt(9999)).toString()

    /**
     * Only entries below INFO are refused when the buffer exceeds this; higher levels are never
     * capped.
     */
    private const val MAXIMUM_LOG_BUFFER_SIZE = 1000
    /**
     * Caps how many entries one sweep sends.
     */
    private const val MAXIMUM_SEND_LOG_COUNT = 200
    /**
     * Entries above DEBUG are pushed to the head and the rest appended to the tail; an entry
     * leaves only after a successful response.
     */
    val logBuffer: LinkedList<NXPPlexLoggingRequest> = LinkedList()

    /**
     * When false, the sweep stops at the first unsent entry below INFO instead of sending it.
     */
    var sendToServer: Boolean = false

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Posts the entry's already serialized JSON to its baseUrl without blocking; the callback runs
     * later on an OkHttp thread.
     */
    private fun enqueueRequest(toyLogRequest: NXPPlexLoggingRequest) {
        val request = Request.Builder()
            .url(toyLogRequest.baseUrl)
            .method("POST", toyLogRequest.toyLog.log.toByteArray().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()

        okHttpClient
            .newCall(request)
            .enqueue(
                object : Callback {
                    // Clearing the flag makes the entry eligible for the next sweep.
                    override fun onFailure(call: Call, e: IOException) {
                        toyLogRequest.isSentLog = false
                    }

                    override fun onResponse(call: Call, response: Response) {
                        val delivered = response.isSuccessful
                        // The response is closed before branching so its connection is released on
                        // both paths.
                        response.close()
                        if (!delivered) {
                            // A rejected entry stays buffered for the 60-second sweep to send again.
                            toyLogRequest.isSentLog = false
                            return
                        }
                        // Removal goes through the scheduler so it holds the shared mutex and
                        // cannot run while the sweep iterates the buffer.
                        scheduleCoroutineAtFixedRate(CoroutineScope(Dispatchers.IO), 0.seconds) {
                            // The log was delivered, so it no longer needs to stay buffered
                            logBuffer.remove(toyLogRequest)
                        }
                    }
                }
            )
    }

    /**
     * The flag is set before the call is queued, so a sweep running meanwhile skips this entry
     * rather than sending it twice.
     */
    internal fun sendLogToServer(request: NXPPlexLoggingRequest) {
        request.isSentLog = true
        enqueueRequest(request)
    }

    override fun addLog(
        logLevel: NXPLogLevel,
        category: NXPLogCategory?,
        integrationTestCode: String?,
        message: String?,
        featureMap: Map<Any, Any>?,
        stackTraceInfo: NXPStackTraceInfo
    ) {
        if (logLevel.value < NXPLogLevel.DEBUG.value) return
        // With 1000 entries a DEBUG log is still accepted; with 1001 it is dropped here.
        if (logLevel.value < NXPLogLevel.INFO.value && logBuffer.size > MAXIMUM_LOG_BUFFER_SIZE) return

        // A zero period runs the block once, on the IO dispatcher, under the shared mutex.
        scheduleCoroutineAtFixedRate(CoroutineScope(Dispatchers.IO), 0.seconds) {
            val map = mutableMapOf<Any, Any?>()

            // Feature entries go in first, so a feature key equal to a fixed key below, such as
            // "message", is overwritten.
            map.putAll((maskPersonalDataInObject(featureMap) as Map<Any, Any?>?).orEmpty())
            map["message"] = if (!message.isNullOrBlank()) message else ""
            map["createDate"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }.format(Calendar.getInstance().time)
            map["logLevel"] = logLevel.toString()
            // Five levels map onto three suffixes: ERROR to "error", INFO and DEBUG to "debug",
            // DEVELOP and VERBOSE to "verbose".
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
            val toyLog = NXPToyLog(logLevel, HashMap(map).toJsonString())
            val request = NXPPlexLoggingRequest(toyLog)
            // Lower levels already returned above, so the else branch only gets entries whose
            // level value equals DEBUG's.
            if (logLevel.value > NXPLogLevel.DEBUG.value) {
                logBuffer.offerFirst(request)
                sendLogToServer(request)
            } else {
                logBuffer.add(request)
            }
        }
    }

    /**
     * Runs when the object is first accessed; the first sweep fires 60 seconds later.
     */
    init {
        // Every 60 seconds, send buffered logs that have not been sent yet
        scheduleCoroutineAtFixedRate(
            CoroutineScope(Dispatchers.IO),
            60.seconds,
            60.seconds
        ) {
            var count = 0
            val iterator = logBuffer.iterator()
            // Walks from the head, so entries above DEBUG are considered before the appended ones;
            // already sent entries are skipped and not counted.
            for (request in iterator) {
                if (count >= MAXIMUM_SEND_LOG_COUNT) break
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
                            // This ends the whole sweep, leaving every later entry for the next
                            // one.
                            break
                        }
                    }
                }
            }
        }
    }
}

/**
 * One lock shared by every action this scheduler runs, so buffer work from logging, removal and
 * the sweep never overlaps.
 */
val mutex = Mutex()

/**
 * Each tick launches the action as a child coroutine and then waits the period without waiting for
 * it; late runs queue on the mutex. A zero period exits the loop after the first launch.
 */
fun scheduleCoroutineAtFixedRate(
  scope: CoroutineScope,
  period: Duration, // 실행 주기
  initialDelay: Duration = Duration.ZERO, // 시작 지연 시간
  action: RunnableCoroutine
) {
  scope.launch {
    delay(initialDelay) // 초기 지연 시간

    // 주기가 0이면 한 번만 실행
    do {
      launch {
        mutex.withLock {
          action.run() // 비동기적으로 코루틴 작업 실행
        }
      }
      delay(period) // 다음 실행까지 대기
    } while (period != Duration.ZERO)
  }
}

inline fun <reified T> T.asMap(): Map<String, Any?> {
  // Reads every property of the runtime class by reflection, or of T when the receiver is null,
  // keyed by property name.
  val props = (this?.let { it::class } ?: T::class).members.filterIsInstance<KProperty1<*, *>>().associateBy { it.name }
  return props.keys.associateWith { props[it]?.call(this) }
}

/**
 * Returns numbers, chars and booleans as they are, masks emails in strings, walks data classes,
 * Bundles, lists and maps recursively, and turns anything else into its toString text.
 */
internal fun maskPersonalDataInObject(sourceObjects: Any?): Any? {
  return when {
    sourceObjects == null -> sourceObjects
    sourceObjects::class.java.isPrimitive ||
      sourceObjects is Byte ||
      sourceObjects is Short ||
      sourceObjects is Int ||
      sourceObjects is Long ||
      sourceObjects is Float ||
      sourceObjects is Double ||
      sourceObjects is Char ||
      sourceObjects is Boolean ||
      sourceObjects is Void -> sourceObjects
    sourceObjects is String -> when {
      sourceObjects.containsEmail() -> sourceObjects.getMaskedEmail()
      else -> sourceObjects
    }

    // Checked before the Map branch, so a data class becomes a map of its property names and its
    // values are masked the same way.
    sourceObjects::class.isData -> sourceObjects.asMap().let(::maskPersonalDataInObject)
    // Null Bundle values become the string "null" before the map is masked.
    sourceObjects is Bundle -> sourceObjects.keySet().map {
      it to (sourceObjects.get(it) ?: "null")
    }.toMap().let(::maskPersonalDataInObject)

    sourceObjects is List<*> -> sourceObjects.map(::maskPersonalDataInObject)
    sourceObjects is Map<*, *> -> {
      val keys = arrayOf(
        "pw", "password", "pass_word", "passwd",
        "token", "thirdPartyToken", "accessToken",
        "key_accessToken", "nptoken", "access_Token",
        "PhoneNumber", "Phone_Number"
      )
      // Null keys are dropped; String keys matching the list ignoring case, such as "PASSWORD",
      // get "hidden", while non-String keys are never matched.
      sourceObjects.mapNotNull { entry ->
        if (null == entry.key)
          return@mapNotNull null
        if (entry.key is String) {
          for (key in keys) {
            if ((entry.key as String).equals(key, true)) {
              return@mapNotNull entry.key to "hidden"
            }
          }
        }
        // Null values, and values masked to null, are written as the string "null".
        val value = maskPersonalDataInObject(entry.value) ?: "null"
        entry.key to value
      }.toMap()
    }

    else -> sourceObjects.toString()
  }
}

/**
 * Serializes through org.json's JSONObject map constructor.
 */
internal fun <K, V> HashMap<K, V>.toJsonString(): String {
  val jsonObject = JSONObject(this)
  return jsonObject.toString()
}
