/*
 * Holds helpers for upload code. They build random alphanumeric strings from a random source
 * obtained from AppRuntime.HttpClientProvider and turn a Throwable's message into text by decoding
 * it as a ParseError. They also pass errors to the configured handler inside the provider's
 * execute block, report whether the environment is a test mode, and rewrite admin URLs.
 */
package app.upload

import runtime.AppRuntime
import status.AppStatus
import app.cloud.AppConfig
import app.cloud.CloudService
import logging.ErrorLogger
import app.question.model.ParseError
import kotlinx.serialization.decodeFromString

object MiscUtils {
    private val random = AppRuntime.HttpClientProvider.getRandom()

    /**
     * Each character is picked from the 62-character set below. A length of 0 or less gives an
     * empty string, because the range is empty.
     */
    fun randomString(length: Int): String {
        val sb = StringBuilder()
        val set =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "abcdefghijklmnopqrstuvwxyz" +
                "0123456789"

        for (i in 0 until length) {
            val index = random.nextInt(0, set.length)
            sb.append(set.substring(index, index + 1))
        }

        return sb.toString()
    }

    /**
     * A null message gives "No error message found.". If decoding the message as ParseError JSON,
     * or ErrorLogger.fail, throws, the raw message is returned instead.
     */
    fun Throwable.describeError(): String =
        message?.let { errorMessage ->
            try {
                ErrorLogger.fail(CloudService.ApiServiceInstance.json.decodeFromString<ParseError>(errorMessage))
            } catch (e: Throwable) {
                message
            }
        } ?: "No error message found."

    /**
     * A null error is ignored. The handler is read inside the execute block, so nothing runs if
     * AppConfig.errorHandler is unset at that moment.
     */
    fun reportError(error: Throwable?) {
        error?.let {
            AppRuntime.HttpClientProvider.execute {
                AppConfig.errorHandler?.let { errHandler ->
                    errHandler(it)
                }
            }
        }
    }

    fun isTestMode(): Boolean =
        when (AppConfig.environment) {
            AppStatus.APP_TEST_PATCHER, AppStatus.APP_TEST_SDK -> true
            else -> false
        }

    fun rewriteAdminUrl(url: String?): String? =
        url?.let {
            if (it.startsWith("https://first-admin")) {
                it.replace("https://first-admin", "https://first")
            } else {
                it
            }
        }
}
