package io.lorralor.sharedmodule.manager

import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.ParseCloudCallObjectResponse
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The survey server's three call forms: Parse cloud functions (parseCloudKmm), plain routes
 * (routeCallRequest) and the app-test SDK calls (surveySectionCompletionSdkCall1/2). Each runs on the
 * shared scope and its answer comes back on the UI thread.
 */
object KmmNetworkManager {
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = true
        coerceInputValues = true
        allowStructuredMapKeys = true
    }

    private fun toJsonArray(list: List<Any?>?): JsonArray = buildJsonArray {
        list?.forEach {
            when (it) {
                is Number -> add(it)
                is String -> add(it)
                is Boolean -> add(it)
                is List<*> -> add(toJsonArray(it))
                is Map<*, *> -> @Suppress("UNCHECKED_CAST") convertMapToJson(it as Map<String, Any?>)?.let { obj -> add(obj) }
                is JsonElement -> add(it)
                else -> {}
            }
        }
    }

    /**
     * A null value leaves its key out; an empty map converts to null.
     */
    fun convertMapToJson(map: Map<String, Any?>?): JsonObject? {
        if (map == null || map.isEmpty()) return null
        return buildJsonObject {
            map.forEach { (key, value) ->
                when (value) {
                    null -> {}
                    is Number -> put(key, value)
                    is String -> put(key, value)
                    is Boolean -> put(key, value)
                    is List<*> -> put(key, toJsonArray(value))
                    is Map<*, *> -> @Suppress("UNCHECKED_CAST") convertMapToJson(value as Map<String, Any?>)?.let { put(key, it) }
                    is JsonElement -> put(key, value)
                    else -> put(key, value.toString())
                }
            }
        }
    }

    suspend fun parseCloudKMM(functionName: String, params: Map<String, Any?>?, responseType: KmmParseResponseType): Any? =
        suspendCoroutine { continuation ->
            scope.launch {
                @Suppress("UNCHECKED_CAST")
                parseCloudKmm(functionName, params?.filterValues { it != null } as Map<String, Any>?, io.lorralor.sharedmodule.Platform().httpClient(), responseType,
                    KmmIdentityManager.sessionToken, null, continuation)
            }
        }

    suspend fun routeCall(path: String, params: Map<String, Any>?, useSessionToken: Boolean): Any? =
        suspendCoroutine { continuation ->
            val callScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
            callScope.launch { routeCallRequest(callScope, path, params, useSessionToken, continuation) }
        }

    /**
     * An app-test SDK call: ParseCloudCallObjectResponse answers ({"result":{…}}) or a bare JsonObject.
     * A Map body is converted to JSON first.
     */
    suspend inline fun <reified T> sdkCall(path: String, params: Any?): T {
        @Suppress("UNCHECKED_CAST")
        val body: JsonObject? = when (params) {
            is JsonObject -> params
            is Map<*, *> -> convertMapToJson(params as Map<String, Any?>)
            else -> null
        }
        @Suppress("UNCHECKED_CAST")
        return when (T::class) {
            ParseCloudCallObjectResponse::class -> sdkCallObject(path, body) as T
            else -> sdkCallJson(path, body) as T
        }
    }

    suspend fun sdkCallObject(path: String, body: JsonObject?): ParseCloudCallObjectResponse =
        suspendCoroutine { continuation -> scope.launch { surveySectionCompletionSdkCall1(path, body, continuation) } }

    suspend fun sdkCallJson(path: String, body: JsonObject?): JsonObject =
        suspendCoroutine { continuation -> scope.launch { surveySectionCompletionSdkCall2(path, body, continuation) } }
}

/**
 * The Parse headers: application id, REST key, client key and, when given, the session token, then any
 * extra headers.
 */
internal fun HeadersBuilder.parseHeadersBlock(sessionToken: String?, headers: Map<String, Any?>?) {
    append(HttpHeaders.ContentType, "application/json")
    KmmIdentityManager.applicationId?.let { append("X-Parse-Application-Id", it) }
    KmmIdentityManager.restAPIKey?.let { append("X-Parse-REST-API-Key", it) }
    KmmIdentityManager.clientKey?.let { append("X-Parse-Client-Key", it) }
    sessionToken?.let { append("X-Parse-Session-Token", it) }
    headers?.forEach { (name, value) -> if (value != null) append(name, value.toString()) }
}
