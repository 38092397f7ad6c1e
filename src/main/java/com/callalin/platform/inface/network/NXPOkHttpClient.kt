/*
 * Builds an OkHttp client with a 60-second call timeout, no retry on connection failure, and
 * header-level logging sent to NXPInfaceLog. The builder starts from this instance's own default
 * configuration. When a request is supplied, build adds an interceptor that copies that request's
 * headers onto every outgoing call.
 */
package com.callalin.platform.inface.network

import com.callalin.platform.inface.log.NXPInfaceLog

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

class NXPOkHttpClient(val request: NXPRequest? = null) : OkHttpClient() {

    private val networkLogger = HttpLoggingInterceptor { message ->
        NXPInfaceLog.dd("LivestreamOkHttpClient HttpLoggingInterceptor : " + message)
    }.apply {
        // HEADERS logs request and response lines and headers but never bodies.
        level = HttpLoggingInterceptor.Level.HEADERS
    }

    private val builder = this.newBuilder()
        .callTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .addInterceptor(networkLogger)

    internal fun build(): OkHttpClient {
        // run ignores the let result, so both paths return builder.build(). The interceptor is
        // added only when request is non-null.
        return request?.let {
            builder.addInterceptor { chain ->
                val rq = chain.request().newBuilder()

                // addHeader appends, so a name already on the outgoing request ends up with two
                // values rather than being replaced.
                request.headers?.let {
                    for ((key, value) in it) {
                        rq.addHeader(key, value)
                    }
                }
                chain.proceed(rq.build())
            }
        }.run {
            builder.build()
        }
    }
}
