/*
 * Holds one shared OkHttpClient, built lazily on first use, that logs its traffic through ToyLog.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.log.ToyLog
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

internal object NXPOkHttp {

    private val networkLogger: HttpLoggingInterceptor = HttpLoggingInterceptor { message -> ToyLog.dd("### HttpLoggingInterceptor : $message") }.apply {
        // BASIC logs request and response lines only, not headers or bodies.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    val client: OkHttpClient by lazy {
        //Default client OKHTTP timeout is use 60 seconds.
        OkHttpClient.Builder()
            .connectionPool(ConnectionPool(10, 5, TimeUnit.MINUTES))
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(networkLogger)
            .retryOnConnectionFailure(false)
            .build()
    }
}
