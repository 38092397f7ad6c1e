package com.callalin.core_ktx.core.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * NetWorkManager 는 네트워크 전반적인 기능을 제공
 */
internal abstract class NXPNetworkManager {

    internal open val deserializeRule: NXPCustomDeserializeField = NXPNetworkManagerDeserializeRule()

    //region Methods
    /**
     * execute(동기 실행)
     *
     * @param nxpRequest   nxpRequest request(요청 객체)
     * @param responseType responseType 응답 유형
     * @return 결과 객체
     */
    internal open suspend fun <T : NXPResponse> execute(
        nxpRequest: NXPRequest,
        responseType: Class<T>
    ): Result<T> {
        // This is a var because each retry replaces it with a clone.
        var apiCall = nxpRequest.asOKHttpCall()

        if (nxpRequest is NXPCacheable) {
            val cachedResponse = nxpRequest.getCachedResponse()
            if (cachedResponse != null) {
                try {
                    return Result.success(cachedResponse as T)
                } catch (e: Exception) {
                    nxpRequest.removeCacheResponse()
                    e.printStackTrace()
                    ToyLog.e(DefaultCategory.COMMON, Unit.toString())
                }
            }
        }

        var currentTryCount = 0
        var connectionError: IOException? = null
        // The blocking call runs on the IO dispatcher, and the first response returned ends the
        // loop. The loop makes at most getRetryCount() attempts (and at least one), so a count of 3
        // gives one original call and two clones.
        val response: Response? = withContext(Dispatchers.IO) {
            for (i in 0 until maxOf(1, nxpRequest.retryCount)) {
                try {
                    return@withContext apiCall.execute()
                } catch (e: IOException) {
                    connectionError = e
                    currentTryCount = i + 1
                    if (currentTryCount <= nxpRequest.retryCount) {
                        ToyLog.e(
                            DefaultCategory.NONE,
                            "### ${nxpRequest.javaClass.simpleName} is error occur, start retry($currentTryCount)"
                        )
                        // An OkHttp Call executes only once, so the next attempt needs a clone of
                        // the one that failed.
                        apiCall = apiCall.clone()
                    } else {
                        return@withContext null
                    }
                }
            }
            null
        }

        return if (response != null) {
            // use closes the response even when handleResponse throws.
            response.use {
                handleResponse(it, responseType).also { result ->
                    if (result.isSuccess) {
                        // Only successful results are cached.
                        saveCacheIfNeeded(nxpRequest, result.getOrNull())
                    }
                }
            }
        } else {
            Result.failure(createConnectionError(nxpRequest, connectionError!!))
        }
    }

    /**
     * enqueue(비 동기 실행)
     *
     * @param nxpRequest nxpRequest
     * @param responseType                responseType 응답 유형
     * @param callback                callback
     * @param <T>                         <T>
     */
    internal open fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>
    ) {
        val apiCall = nxpRequest.asOKHttpCall()

        if (nxpRequest is NXPCacheable) {
            val cachedResponse = nxpRequest.getCachedResponse()
            if (cachedResponse != null) {
                try {
                    // A cached response goes to the callback on the main thread, and the return
                    // skips the network call entirely.
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onSuccess(cachedResponse as T)
                    }
                    return
                } catch (e: Exception) {
                    nxpRequest.removeCacheResponse()
                    e.printStackTrace()
                    ToyLog.e(DefaultCategory.COMMON, Unit.toString())
                }
            }
        }

        // This counter lives outside the callback, so every retry shares it through the reused
        // callback object.
        var currentTryCount = 0
        apiCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (nxpRequest.retryCount > currentTryCount) {
                    currentTryCount++
                    ToyLog.e(
                        DefaultCategory.NONE,
                        "### ${nxpRequest.javaClass.simpleName} is error occur, start retry($currentTryCount)"
                    )
                    // A finished Call cannot be enqueued again, so its clone is enqueued with this
                    // same callback object. Attempts stop once currentTryCount reaches
                    // getRetryCount(), so a count of 2 gives three attempts before onFailure.
                    val newCall = call.clone()
                    newCall.enqueue(this)
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onFailure(createConnectionError(nxpRequest, e))
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = handleResponse(response, responseType)
                // handleResponse has already built the result, so closing the response here leaves
                // the result usable.
                response.close()
                // Cache saving and both callbacks run on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    if (result.isSuccess) {
                        val responses = result.getOrThrow()
                        saveCacheIfNeeded(nxpRequest, responses)
                        callback.onSuccess(responses)
                    }
                    result.exceptionOrNull()?.let {
                        callback.onFailure(it as NXPError)
                    }
                }
            }
        })
    }

    /**
     * 결과를 처리한다.
     *
     * @param response     response 응답객체
     * @param responseType 응답 유형
     * @param <T>          응답 클래스
     * @return 결과 객체
     */
    abstract fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>
    ): Result<T>

    /**
     * save cache 가 있다면 응답객체를 저장
     *
     * @param nxpRequest   nxpRequest request(요청 객체)
     * @param responses 응답
     * @param <T>              응답 클래스
     */
    open fun <T : NXPResponse> saveCacheIfNeeded(
        nxpRequest: NXPRequest,
        responses: T?
    ) {
        // Requests that are not NXPCacheable, and null responses, are ignored.
        if (nxpRequest !is NXPCacheable) return
        responses?.let { nxpRequest.saveCacheIfNeeded(it) }
    }
    //endregion

    companion object {
        /**
         * 주어진 URL에서 이미지를 다운로드하여 Bitmap으로 디코딩하는 함수
         * 본 기능은 suspend fun <T : NXPResponse> execute 기능과 동일한 동기 호출 기반으로 동작합니다.
         *
         * @param url 다운로드할 이미지의 URL
         * @return 다운로드된 Bitmap을 포함한 Result 객체. 실패 시 Exception을 포함
         */
        suspend fun downloadBitmap(url: String): Result<Bitmap> {
            return try {
                val client = OkHttpClient()
                val request: Request = Request.Builder().url(url).build()
                withContext(Dispatchers.IO) {
                    val response: Response = client.newCall(request).execute()
                    // A non-2xx status becomes an IOException carrying the status message, which
                    // the catch below turns into a failure.
                    response.use {
                        if (response.isSuccessful) {
                            response.body?.byteStream()?.use { stream ->
                                BitmapFactory.decodeStream(stream)?.let { bitmap -> Result.success(bitmap) }
                            } ?: throw IOException("Bitmap decoding failed")
                        } else {
                            throw IOException(response.message)
                        }
                    }
                }
            } catch (e: IOException) {
                Result.failure(e)
            } catch (e: IllegalArgumentException) {
                Result.failure(e)
            }
        }
    }
}
