/*
 * Sends POST requests to cloud functions and routes and turns their JSON replies into Kotlin
 * values for suspending callers. Each public call adds the session token as an "id" parameter and
 * turns the parameter map into a JsonObject through toJsonObject and toJsonArray. It then posts
 * the request from the shared scope and resumes the caller's continuation through
 * AppRuntime.runOnMain. Headers and URL shape depend on AppConfig values and on
 * AppConfig.currentStatus(), which is read again inside the launched coroutine. Failures reach the
 * caller as a Throwable whose message is taken from the server's error text where the code can
 * find one.
 */
package app.cloud

import app.question.model.ParseCloudCallArrayResponse
import app.question.model.ParseCloudCallBooleanResponse
import app.question.model.ParseCloudCallObjectResponse
import app.question.model.ParseCloudCallStringResponse
import app.question.model.ParseError
import app.upload.ErrorLogger
import common.AppStatus
import common.ResponseType
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import io.ktor.http.contentType
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import runtime.AppRuntime

object CloudService {
    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the others launched here;
     * the work runs on Dispatchers.Default.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Decoder settings: keys the model classes lack are skipped, lenient syntax is accepted, and
     * coerceInputValues puts property defaults in place of nulls or unknown enum values where the
     * target type cannot hold them.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = true
        coerceInputValues = true
        allowStructuredMapKeys = true // Allows for non-String keys.
    }

    /**
     * Finds the text after the first "error":" marker in the message and drops its first three
     * characters; for the message x"error":"abcdefgh the split gives ["x", "abcdefgh"], so the
     * result is "defgh".
     */
    private fun parseErrorMessage(e: Throwable): Throwable {
        // Extract the error message from the exception.
        val splittedErrorString = e.message?.split("\"error\":\"")?.toTypedArray()
        // The remainder must be longer than five characters, so substring(3) always leaves at
        // least three; otherwise the whole message, or "Unknown Error" when there is none, is
        // kept.
        if (splittedErrorString != null &&
            splittedErrorString.size > 1 &&
            splittedErrorString[1].length > 5
        )
            return Throwable(splittedErrorString[1].substring(3))
        return Throwable(e.message ?: "Unknown Error")
    }

    /**
     * Builds the array form of a list for request bodies; a null list gives an empty array.
     */
    private fun toJsonArray(list: List<Any?>?): JsonArray {
        return buildJsonArray {
            list?.forEach {
                // Only numbers, strings, booleans, lists and maps are added. Nulls and other types
                // are printed and left out, and a nested empty map is dropped because toJsonObject
                // returns null for it.
                when (it) {
                    is Number -> add(it)
                    is String -> add(it)
                    is Boolean -> add(it)
                    is List<*> -> add(toJsonArray(it))
                    is Map<*, *> -> toJsonObject(it as Map<String, Any>)?.let {obj ->
                        add(obj)
                    }
                    else -> println(it)
                }
            }
        }
    }

    fun toJsonObject(map: Map<String, Any?>?): JsonObject? {
        // A null map still yields an empty object; only an empty map yields null.
        if (map?.keys?.isEmpty() == true) return null
        return buildJsonObject {
            // Null values are skipped, so {"a":1,"b":null,"c":{}} becomes {"a":1}: "b" is left out
            // here and "c" is omitted because its empty map converts to null.
            map?.keys?.forEach { key ->
                val value = map[key] ?: return@forEach
                when (value) {
                    is Number -> put(key, value)
                    is String -> put(key, value)
                    is Boolean -> put(key, value)
                    is List<*> -> put(key, toJsonArray(value))
                    is Map<*, *> -> toJsonObject(value as? Map<String, Any?>)?.let {
                        put(key, it)
                    }
                    else -> print(value)
                }
            }
        }
    }

    /**
     * The caller suspends until the launched request resumes it with the decoded result chosen by
     * type, or with an exception.
     */
    suspend fun callCloudFunction(cloudFunction: String?, params: Map<String, Any?>?, type: ResponseType?): Any? {
        var mparams = params
        val sessionToken = AppConfig.sessionToken
        // The token is added as "id" only when the params lack a non-null "id"; an existing id is
        // kept. For {"a":1} and token t this gives {"a":1,"id":"t"}. Map plus builds a new map, so
        // the caller's map stays unchanged.
        if (sessionToken != null) {
            // Attach session id to params if needed.
            mparams = if (mparams != null) {
                if (mparams["id"] != null) {
                    mparams
                } else {
                    mparams + mapOf("id" to sessionToken)
                }
            } else {
                mapOf("id" to sessionToken)
            }
        }
        val client = AppRuntime.provideHttpClient()
        // This header value is captured before the coroutine starts, while the URL and the
        // APP_TEST_PATCHER check below read the status again when the request runs.
        val sessionPresent = if (AppConfig.currentStatus() == AppStatus.APP) {
            AppConfig.locale
        } else {
            null
        }

        // suspendCoroutine bridges the launched coroutine back to this caller; each path below
        // resumes the continuation once.
        return suspendCoroutine { cont ->
            scope.launch {
                try {
                    // In APP status the function name goes under /parse/functions/ on the
                    // AppConfig.userCode base; in other statuses it is appended to the base
                    // directly.
                    val requestUrl = if (AppConfig.currentStatus() == AppStatus.APP) {
                        Url("${AppConfig.userCode}/parse/functions/$cloudFunction")
                    } else {
                        Url("${AppConfig.userCode}/$cloudFunction")
                    }
                    ErrorLogger.log("server url : $requestUrl")
                    ErrorLogger.log("cloud call: $cloudFunction")
                    ErrorLogger.log("cloud call params: $mparams")

                    // An empty map yields null here, and then no body is attached; a null map
                    // yields an empty object.
                    val jsonObject = toJsonObject(mparams)

                    // Create the request with headers.
                    val response = client.post {
                        url(requestUrl)

                        headers {
                            append(HttpHeaders.ContentType, "application/json")
                            if (sessionPresent != null) {
                                append("X-Parse-Session-Token", sessionPresent)
                            }
                            if (AppConfig.region != null) {
                                append("X-Parse-Client-Key", AppConfig.region!!)
                            }
                            if (AppConfig.gameCode != null) {
                                append("X-Parse-REST-API-Key", AppConfig.gameCode!!)
                            }
                            if (AppConfig.deviceId != null) {
                                append("X-Parse-Application-Id", AppConfig.deviceId!!)
                            }
                            // These headers are sent only in APP_TEST_PATCHER status. user-code
                            // comes from the original params, not mparams, and is skipped when
                            // blank.
                            if (AppConfig.currentStatus() == AppStatus.APP_TEST_PATCHER) {
                                if (AppConfig.clientId != null) {
                                    append("project-name", AppConfig.clientId!!)
                                }
                                if (params != null && params["userCode"] != null) {
                                    // A non-String userCode makes this cast throw, and that error
                                    // reaches the caller through the last catch block and
                                    // parseErrorMessage.
                                    val userCode = params["userCode"] as String
                                    if (!userCode.isBlank()) append("user-code", userCode)
                                }
                            }
                        }
                        // Attach the body using json builder
                        if (jsonObject != null) {
                            contentType(ContentType.Application.Json)
                            setBody(jsonObject)
                        }
                    }

                    ErrorLogger.log("cloud call KMM was successful: <$cloudFunction>")
                    // A failed decode for JSON_ARRAY, STRING or BOOLEAN goes to the catch blocks.
                    // A failed JSON_OBJECT decode resumes with null. A null or unlisted type
                    // decodes the body as Any?.
                    val result = when (type) {
                        ResponseType.JSON_ARRAY -> response.body<ParseCloudCallArrayResponse>().result
                        ResponseType.JSON_OBJECT -> try {
                            response.body<ParseCloudCallObjectResponse>().result
                        } catch (e: Throwable) {
                            ErrorLogger.log("There is no query result, we are returning null : <$cloudFunction>")
                            null
                        }
                        ResponseType.STRING -> response.body<ParseCloudCallStringResponse>().result
                        ResponseType.BOOLEAN -> response.body<ParseCloudCallBooleanResponse>().result
                        else -> response.body<Any?>()
                    }
                    AppRuntime.runOnMain {
                        cont.resume(result)
                    }
                } catch (e: ResponseException) {
                    // For a ResponseException the error body is read as ParseError, and its error
                    // field becomes the message. If that read fails, the message of the read
                    // failure is used instead.
                    ErrorLogger.log("cloud call KMM was FAILED: <$cloudFunction>")
                    e.printStackTrace()
                    try {
                        val parseError = e.response.body<ParseError>()
                        AppRuntime.runOnMain {
                            cont.resumeWithException(Throwable(parseError.error))
                        }
                    } catch (error: Throwable) {
                        AppRuntime.runOnMain {
                            cont.resumeWithException(Throwable(error.message))
                        }
                    }
                } catch (e: Throwable) {
                    // Every other failure, including bad casts and decode errors, is reduced to
                    // the server error text by parseErrorMessage.
                    AppRuntime.runOnMain {
                        cont.resumeWithException(parseErrorMessage(e))
                    }
                }
            }
        }
    }

    /**
     * Works like callCloudFunction but always posts to AppConfig.userCode plus name, sends a
     * different header set, and returns whatever AppRuntime.parseRouteResult makes of the raw
     * reply text.
     */
    suspend fun callRoute(name: String, params: Map<String, Any?>?, isBeta: Boolean): Any? {
        ErrorLogger.log("route call name : $name")
        return suspendCoroutine { cont ->
            scope.launch {
                val client = AppRuntime.provideHttpClient()
                try {
                    val requestUrl = Url("${AppConfig.userCode}/$name")
                    ErrorLogger.log("urlstring : $requestUrl")

                    var mparams = params
                    val sessionToken = AppConfig.sessionToken
                    // Same "id" rule as callCloudFunction: the session token is added only when
                    // params have no non-null "id".
                    if (sessionToken != null) {
                        mparams = if (mparams != null) {
                            if (mparams["id"] == null) {
                                mparams + mapOf("id" to sessionToken)
                            } else {
                                mparams
                            }
                        } else {
                            mapOf("id" to sessionToken)
                        }
                    }
                    ErrorLogger.log("route call params: $mparams")

                    val userCode = AppConfig.fetchUserCode()
                    // project-name is sent in both APP_TEST_SDK and APP_TEST_PATCHER status here,
                    // whereas callCloudFunction sends it only for APP_TEST_PATCHER.
                    val projectName: String? = when (AppConfig.currentStatus()) {
                        AppStatus.APP_TEST_SDK, AppStatus.APP_TEST_PATCHER -> AppConfig.clientId
                        else -> null
                    }

                    val jsonObject = toJsonObject(mparams)

                    // Send the POST request.
                    val response = client.post {
                        url(requestUrl)
                        headers {
                            if (userCode != null) {
                                append("user-code", userCode)
                            }
                            if (projectName != null) {
                                append("project-name", projectName)
                            }
                            if (AppConfig.region != null) {
                                append("X-Parse-Client-Key", AppConfig.region!!)
                            }
                            if (AppConfig.gameCode != null) {
                                append("X-Parse-REST-API-Key", AppConfig.gameCode!!)
                            }
                            if (AppConfig.deviceId != null) {
                                append("X-Parse-Application-Id", AppConfig.deviceId!!)
                            }
                            // The X-Parse-Session-Token header is sent only for beta calls,
                            // whatever the current status.
                            if (isBeta) {
                                val sessionPresent = AppConfig.locale
                                if (sessionPresent != null) {
                                    append("X-Parse-Session-Token", sessionPresent)
                                }
                            }
                            // Extra headers from AppConfig are added after the Parse headers and
                            // before Content-Type.
                            AppConfig.appendExtraHeaders(this)
                            append(HttpHeaders.ContentType, "application/json")
                        }

                        // Attach the body using json builder
                        if (jsonObject != null) {
                            contentType(ContentType.Application.Json)
                            setBody(jsonObject)
                        }
                    }

                    // The body is read as plain text and logged, then handed to
                    // AppRuntime.parseRouteResult, so no model class is involved in decoding.
                    val rawText: String = response.body()

                    ErrorLogger.log("route call result: $rawText")
                    // Process the raw JSON string via the route result parser.
                    val resultJson: Any? = AppRuntime.parseRouteResult(
                        rawText
                    )

                    AppRuntime.runOnMain {
                        cont.resume(resultJson)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Applies the same extraction as parseErrorMessage to every failure, including
                    // request, read and parse errors.
                    val splittedErrorString =
                        e.message?.split("\"error\":\"")?.toTypedArray()
                    val finalError =
                        if (splittedErrorString != null && splittedErrorString.size > 1 && splittedErrorString[1].length > 5) {
                            Throwable(splittedErrorString[1].substring(3))
                        } else {
                            Throwable(e.message ?: "Unknown Error")
                        }
                    AppRuntime.runOnMain {
                        cont.resumeWithException(finalError)
                    }
                }
            }
        }
    }
}
