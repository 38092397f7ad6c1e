/*
 * Sends log lines to Android logcat under one fixed tag. addLog formats each line and hands it
 * through a channel to a single background coroutine, which splits long text into pieces and picks
 * the Log call by level.
 */
package com.callalin.core_ktx.core.log.logger

import android.util.Log

import kotlinx.coroutines.channels.Channel

import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import com.callalin.core_ktx.core.log.model.NXPToyLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * [Log](https://developer.android.com/reference/android/util/Log?hl=ko)를 통해 로그 사용을 출력하는
 * Logger 구현체
 * @property channel 로그 출력에 사용되는 채널
 */
internal class NXPLogcatLogger : NXPLogger() {
    /**
     * Size of each logcat piece. A 5000-character line goes out as pieces of 2048, 2048 and 904
     * characters, and the last two are prefixed with CONTINUE_DELIMITER.
     */
    private val LOG_CHUNK_SIZE = 2048
    private val TOY_LOG_TAG = "[ToyLog]"
    private val CONTINUE_DELIMITER = "!CONTINUE!"

    /**
     * Created with no capacity argument, so it is a rendezvous channel, and each send waits until
     * the consumer loop receives it.
     */
    private val channel = Channel<NXPToyLog>()

    init {
        CoroutineScope(Dispatchers.IO).launch {
            for (toyLog in channel) {
                for (i in toyLog.log.indices step LOG_CHUNK_SIZE) {
                    var chunk = toyLog.log.substring(i, minOf(i + LOG_CHUNK_SIZE, toyLog.log.length))
                    // 이어지는 조각 앞에는 구분자를 붙인다.
                    if (i > 0) {
                        chunk = CONTINUE_DELIMITER + chunk
                    }
                    // Covers all five levels, and DEVELOP shares Log.d with DEBUG.
                    when (toyLog.logLevel) {
                        NXPLogLevel.VERBOSE -> Log.v(TOY_LOG_TAG, chunk)
                        NXPLogLevel.DEBUG -> Log.d(TOY_LOG_TAG, chunk)
                        NXPLogLevel.ERROR -> Log.e(TOY_LOG_TAG, chunk)
                        NXPLogLevel.INFO -> Log.i(TOY_LOG_TAG, chunk)
                        NXPLogLevel.DEVELOP -> Log.d(TOY_LOG_TAG, chunk)
                    }
                }
            }
        }
    }

    override fun addLog(
        logLevel: NXPLogLevel,
        category: NXPLogCategory?,
        integrationTestCode: String?,
        message: String?,
        featureMap: Map<Any, Any>?,
        stackTraceInfo: NXPStackTraceInfo,
    ) {
        if (message.isNullOrEmpty()) {
            return
        }

        // An empty code gives a single leading space; otherwise the code is wrapped in angle
        // brackets, so code Login with message ok gives "<Login> ok ".
        var log = "${if (integrationTestCode?.isEmpty() == true) " " else "<$integrationTestCode> "}${message} "
        if (featureMap?.isNotEmpty() == true) {
            log += featureMap.toPrettyJsonString()
        }
        log += stackTraceInfo

        // Blocks the calling thread until the consumer takes the line, so lines sent from one
        // thread reach logcat in call order.
        runBlocking {
            channel.send(NXPToyLog(logLevel, log))
        }
    }
}
