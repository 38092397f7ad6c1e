package com.callalin.core_ktx.core.log.logger

import android.os.Bundle
import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.Duration
import org.json.JSONObject

/**
 * Shared by every schedule in the process, so no two actions ever run at once.
 */
val mutex = Mutex()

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
      // Each run is a child job, so the next period starts without waiting; overlapping runs queue
      // on the mutex.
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
  val props = T::class.members.associateBy { it.name }
  return props.keys.associateWith { props[it]?.call(this) }
}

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

    // Data classes become property maps, so sensitive property names are hidden like map keys.
    sourceObjects::class.isData -> sourceObjects.asMap().let(::maskPersonalDataInObject)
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
      // Null keys are dropped; listed keys match ignoring case and their values are replaced, not
      // inspected.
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
        // Null values, here and in bundles, become the string "null".
        val value = maskPersonalDataInObject(entry.value) ?: "null"
        entry.key to value
      }.toMap()
    }

    else -> sourceObjects.toString()
  }
}

internal fun <K, V> HashMap<K, V>.toJsonString(): String {
  val jsonObject = JSONObject(this)
  return jsonObject.toString()
}
