/*
 * Sends one HTTP request asynchronously through OkHttp and reports the outcome to native code by
 * calling OnResponse with the stored nativePtr. The result comes back on an OkHttp callback
 * thread, not on the caller's thread.
 */
package com.callalin.platform.inface.livestream

import com.callalin.platform.inface.log.NXPInfaceLog
import com.callalin.platform.inface.network.NXPRequest
import com.callalin.platform.inface.network.asOKHttpCall
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class NXPHttpClientAndroid(val nativePtr: Long, val url: String) {
    private val TAG = NXPHttpClientAndroid::class.java.simpleName
    external fun OnResponse(
        nativePtr: Long,
        statusCode: Int,
        responseText: String,
        headers: Map<String, String>?,
    )

    fun sendRequest(method: String, headers: HashMap<String, String>?, body: String) {
        NXPInfaceLog.dd("Httpclient request url $url")
        NXPInfaceLog.dd("Httpclient sendRequest $method $body")
        val call = NXPRequest(
            url,
            method,
            headers,
            body,
        ).asOKHttpCall()
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                NXPInfaceLog.dd("Httpclient onFailure $e")
                // A transport failure is reported with status -1, the exception text as the
                // response text, and null headers.
                OnResponse(nativePtr, -1, e.toString(), null)
            }
            override fun onResponse(call: Call, response: Response) {
                // Only status 200 passes the body text on, and a missing body becomes the literal
                // text "null". Any other status passes Response.toString() instead, so the native
                // side sees no body for errors.
                val responseText = if (response.code == 200) response.body?.string() ?: "null" else response.toString()
                OnResponse(nativePtr, response.code, responseText, response.headers.toMap())
                // The response is closed only after OnResponse returns, so the native call runs
                // while the connection is still held.
                response.close()
            }
        })
    }
}
