/*
 * Builds an OkHttp Call from an NXPRequest. The URL is baseUrl and path, plus a query string for
 * methods without a body, and the body comes from getRequestBody, encrypted for NXPEncryptable
 * requests. Before copying the headers onto the builder, combineHeaders merges additionalHeaders
 * and session IDs into the request's own headers map. The call is only created here, not executed.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.Games
import okhttp3.Call
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod
import java.net.URLEncoder

fun NXPRequest.asOKHttpCall(): Call {
    val urlStr = baseUrl + path + assembledParameters()

    // GET takes no body, so its values go into the query string; a POST with null requestValues
    // still gets an empty body because OkHttp requires one; a DELETE with null values sends no
    // body.
    val builder: Request.Builder = Request.Builder().url(urlStr).method(
        this.httpMethod.name,
        if (HttpMethod.permitsRequestBody(this.httpMethod.name)) (getRequestBody()
            ?: if (HttpMethod.requiresRequestBody(this.httpMethod.name)) ByteArray(0) else null)?.toRequestBody() else null
    )

    // This must run before the log message is built, so the logged headers already include the
    // merged and platform values.
    combineHeaders(builder, this)
    val call = NXPOkHttp.client.newCall(builder.build())

    val message = "${this.httpMethod} $urlStr\n" +
            "header:${NXPJsonUtil.toJsonString(headers)}\n" +
            (if (this.httpMethod == NXPHttpMethod.POST) "body: " + NXPJsonUtil.toJsonString(requestValues) else "")

    ToyLog.dd("### ${this::class.simpleName} : \n$message")

    return call
}

// Query string is only built for methods that carry no request body.
fun NXPRequest.assembledParameters(): String {
    if (HttpMethod.permitsRequestBody(this.httpMethod.name)) {
        ToyLog.dd("${this::class.simpleName}(${this.httpMethod.name}) does not require url parameters")
        return ""
    }

    var params = ""

    // Each entry prints as URL-encoded key=value, e.g. {a=1, b=2} gives "?a=1&b=2".
    requestValues?.iterator()?.withIndex()?.forEach { (index, entry) ->
        val pair = URLEncoder.encode(entry.key.toString(), "UTF-8") + "=" +
                URLEncoder.encode(entry.value.toString(), "UTF-8")
        params += if (index == 0) {
            "?$pair"
        } else {
            "&$pair"
        }
    }

    return params
}

/**
 * Joins each pair as first/second with slashes between pairs and none at either end; for example,
 * [(a, 1), (b, 2)] gives "a/1/b/2", and a null or empty list gives "".
 */
fun NXPRequest.assembledPaths(): String {
    var path = ""

    pathVariable?.forEachIndexed { index, pair ->
        path += if (index == pathVariable!!.size - 1) {
            "${pair.first}/${pair.second}"
        } else {
            "${pair.first}/${pair.second}/"
        }
    }

    return path
}

/**
 * This writes into request.headers, so its values stay on the request after the call is built; the
 * fixed keys set below override the same keys coming from additionalHeaders.
 */
private fun combineHeaders(builder: Request.Builder, request: NXPRequest) {
    request.additionalHeaders?.let {
        request.headers.putAll(it)
    }

    request.headers["Content-Type"] = request.contentType

    val nxPlatform: GameIdentifiers = Games.getInstance()
    val authRequestCredential: NXPAuthRequestCredential =
        NXToySessionManager.getInstance().authRequestCredential
    val appConfigManager = NXPApplicationConfigManager.getInstance()

    request.headers["gid"] = appConfigManager.serviceId
    // Missing IDs become empty strings, so these five headers are always sent.
    request.headers["guid"] = authRequestCredential.guid ?: ""
    request.headers["gsid"] = nxPlatform.nxcmdServerID ?: ""
    request.headers["gcid"] = nxPlatform.characterID ?: ""
    request.headers["world_id"] = nxPlatform.worldID ?: ""
    request.headers["channel_id"] = nxPlatform.channelID ?: ""

    request.headers["User-Agent"] =
        NXToyCommonPreferenceController.getInstance().userAgent + " okhttp/4.10.0"

    // builder.header replaces any earlier value, so each name is sent once, with the value's
    // toString() text.
    request.headers.forEach { (headerKey, headerValue) ->
        builder.header(headerKey, headerValue.toString())
    }
}

/**
 * Returns null when requestValues is null, which leaves the empty-body choice to asOKHttpCall.
 */
fun NXPRequest.getRequestBody(): ByteArray? {
    val values = requestValues ?: return null

    return if (this is NXPEncryptable) {
        encryptData(values)
    } else {
        NXPJsonUtil.toJsonString(values)!!.toByteArray()
    }
}
