/*
 * Recursively masks personal data in arbitrary values before they are logged, and also schedules
 * repeating coroutine work. Data classes and Bundles are first turned into maps, and every map or
 * list is walked element by element. Strings containing an email are masked, and values under
 * listed sensitive keys become "hidden". HashMaps can be rendered as JSON text, and a scheduler
 * runs an action on a fixed period while a shared mutex keeps runs from overlapping.
 */
package com.callalin.core_ktx.core.log.logger

import android.os.Bundle
import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.reflect.full.memberProperties
import kotlin.time.Duration
import org.json.JSONObject

private fun maskPersonalDataInObject(sourceObjects: Any?): Any? {
    val dataObjects = sourceObjects

    // Null and boxed primitive values carry no personal data, so they are returned unchanged.
    if (dataObjects == null ||
        dataObjects::class.java.isPrimitive ||
        dataObjects::class.java == java.lang.Byte::class.java ||
        dataObjects::class.java == java.lang.Short::class.java ||
        dataObjects::class.java == java.lang.Integer::class.java ||
        dataObjects::class.java == java.lang.Long::class.java ||
        dataObjects::class.java == java.lang.Float::class.java ||
        dataObjects::class.java == java.lang.Double::class.java ||
        dataObjects::class.java == java.lang.Character::class.java ||
        dataObjects::class.java == java.lang.Boolean::class.java ||
        dataObjects::class.java == java.lang.Void::class.java
    ) {
        return dataObjects
    }

    when (dataObjects) {
        is String -> {
            return if (dataObjects.containsEmail()) {
                dataObjects.getMaskedEmail()
            } else {
                dataObjects
            }
        }

        is Any -> {
            // A data class is flattened into a property-name map and re-entered, so its properties
            // pass through the key-based masking below.
            if (dataObjects::class.isData) { // 원본 객체가 데이터 클래스인 경우
                // 데이터 클래스 내부 멤버 객체에서 추출
                val dataMap = dataObjects.asMap()

                return maskPersonalDataInObject(dataMap)
            } else if (dataObjects is Bundle) {
                // Null Bundle entries become the string "null" before the map is masked.
                val mapObject =
                    dataObjects.keySet().associateWith {
                        (dataObjects.get(it) ?: "null")
                    }
                return maskPersonalDataInObject(mapObject)
            } else if (dataObjects is List<*>) {
                // 리스트일 경우 각 아이템별로 처리
                return dataObjects.map { maskPersonalDataInObject(it) }
            } else if (dataObjects is Map<*, *>) {
                // 맵일 경우 기입된 키값만 처리
                val maskingKeyList = arrayOf(
                    "pw",
                    "password",
                    "pass_word",
                    "passwd",
                    "token",
                    "thirdPartyToken",
                    "accessToken",
                    "key_accessToken",
                    "nptoken",
                    "access_Token",
                    "PhoneNumber",
                    "Phone_Number",
                )

                // Null keys are skipped, so the result holds only non-null keys.
                val maskedData = mutableMapOf<Any, Any>()
                for (key in dataObjects.keys) {
                    if (key == null) continue

                    // Key matching ignores case, so "PASSWORD" maps to "hidden" and its value is
                    // never inspected.
                    if (key is String && maskingKeyList.any { it.equals(key, true) }) {
                        maskedData[key] = "hidden"
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        val value = maskPersonalDataInObject(
                            (dataObjects as Map<Any, Any>)[key]
                        )

                        // The result map cannot hold nulls, so a null masked value is stored as
                        // the text "null".
                        if (value == null) {
                            maskedData[key] = "null"
                        } else {
                            maskedData[key] = value
                        }
                    }
                }

                return maskedData
            } else {
                // Any other type is returned as its toString() text.
                return dataObjects.toString()
            }
        }
    }
}

/**
 * Builds a JSONObject from the map's entries and returns its compact string form.
 */
private fun <K, V> HashMap<K, V>.toJsonString(): String = JSONObject(this as Map<*, *>).toString()

inline fun <reified T : Any> T.asMap(): Map<String, Any?> {
    // Reflection calls each member property's getter on this instance, keyed by property name.
    val members = this::class.memberProperties.associateBy { it.name }
    return members.keys.associateWith { members[it]?.call(this) }
}

fun scheduleCoroutineAtFixedRate(
    scope: CoroutineScope,
    period: Duration,
    initialDelay: Duration = Duration.ZERO,
    action: RunnableCoroutine,
) {
    // The loop never exits on its own and ends only when the scope is cancelled.
    scope.launch {
        delay(initialDelay)

        // One mutex is shared by every tick, so each run waits for the previous one to finish.
        // With a 1s period and a 3s action, launched runs queue up behind the lock.
        val mutex = Mutex()

        while (true) {
            // 이전 실행이 끝날 때까지 다음 실행은 대기
            launch {
                mutex.withLock {
                    action.run()
                }
            }
            // The delay is counted from each launch rather than each completion, which keeps the
            // start rate fixed.
            delay(period)
        }
    }
}
