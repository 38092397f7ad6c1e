/*
 * Turns an NXPRequest into an OkHttp Call that has not run yet. The caller must still execute or
 * enqueue it. The client comes from NXPOkHttpClient, which attaches the request headers. The
 * body's media type is JSON unless a Content-Type header overrides it. The call is logged before
 * it is returned.
 */
@file:JvmName("NXPRequestKt")

package com.callalin.platform.inface.network

import com.callalin.platform.inface.log.NXPInfaceLog

import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.http.HttpMethod

fun NXPRequest.asOKHttpCall(): Call {
    val client = NXPOkHttpClient(this).build()

    var contentType = "application/json".toMediaType()
    this.headers?.let {

        // The name match ignores case, and if several keys match, the last one iterated wins.
        for ((key, value) in it) {
            if (key.equals("Content-Type", true)) {
                contentType = value.toMediaType()
            }
        }
    }

    val request = Request.Builder().url(this.requestUrl).apply {

        // A method that forbids a body gets null, so a GET with body "x" sends none. A method that
        // requires a body but has none, such as POST with a null body, sends an empty one.
        val requestBody = if (HttpMethod.permitsRequestBody(this@asOKHttpCall.httpMethod)) {

            this@asOKHttpCall.requestBody?.toRequestBody(contentType)
                ?: if (HttpMethod.requiresRequestBody(this@asOKHttpCall.httpMethod)) "".toRequestBody(contentType) else null
        } else null
        method(this@asOKHttpCall.httpMethod, requestBody)
    }.build()

    NXPInfaceLog.dd("### HTTPRequest : \n${this.httpMethod} ${this.requestUrl}\nheader:${this.headers}")

    return client.newCall(request)
}
