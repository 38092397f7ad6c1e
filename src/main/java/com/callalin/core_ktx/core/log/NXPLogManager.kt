/*
 * Sends each log call to every registered logger, and all of them share one captured call-site
 * frame. The logger map starts with only the Plex logger. A logcat logger is added only after
 * setupLogcatLogger finds the controller app installed with a matching signing-certificate digest.
 * setSendToServer reaches the Plex logger through the same map, so it does nothing if that entry
 * is missing.
 */
package com.callalin.core_ktx.core.log

import android.content.pm.PackageManager
import android.util.Base64
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.logger.NXPLogcatLogger
import com.callalin.core_ktx.core.log.logger.NXPLogger
import com.callalin.core_ktx.core.log.logger.NXPPlexLogger
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo
import java.security.MessageDigest

object NXPLogManager {
    /**
     * Keyed by logger class, so each kind is registered at most once; null values are skipped when
     * logging.
     */
    private val loggers = mutableMapOf<Class<out NXPLogger>, NXPLogger?>()

    init {
        loggers[NXPPlexLogger::class.java] = NXPPlexLogger
    }

    private fun extractStackTrace(): NXPStackTraceInfo {
        // Skip the logging frames; one more when the call came through ToyLog
        val trace = Thread.currentThread().stackTrace[5].let {
            // A ToyLog frame is stepped over so that the reported site is the code that called
            // ToyLog.
            if (it.className == ToyLog::class.java.name) Thread.currentThread().stackTrace[6]
            else it
        }

        val lineNumber = trace.lineNumber
        // Only the simple class name is kept: "a.b.Foo" becomes "Foo"; a name with no dot stays
        // whole because lastIndexOf returns -1 and the substring starts at 0.
        val className = trace.className
        return NXPStackTraceInfo(
            className = className.substring(className.lastIndexOf(".") + 1),
            methodName = trace.methodName,
            lineNumber = lineNumber.toString(),
        )
    }

    private fun isToyControllerAppInstalled(packageManager: PackageManager): Boolean {
        try {
            val packageInfo = packageManager.getPackageInfo(
                "com.callalin.platform.mobile.toycontroller",
                PackageManager.GET_SIGNATURES,
            )
            val signatures = packageInfo.signatures
            if (signatures == null || signatures.isEmpty()) return false
            val messageDigest = MessageDigest.getInstance("SHA-1")
            for (signature in signatures) {
                messageDigest.update(signature.toByteArray())
                // digest() resets the digest after each call, so each signature is hashed on its
                // own rather than added to the previous ones.
                val publicKeySHA1 = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT)
                // One matching signature is enough; if none match, the loop ends and the method
                // returns false.
                if (publicKeySHA1 == "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n") return true
            }
        } catch (e: Exception) {
            // A missing package or any other failure during the lookup counts as not installed.
            ToyLog.d(message = "ToyControllerApp was not installed.")
            return false
        }
        return false
    }

    private fun parseVarargs(vararg pairs: Any): Map<String, Any> =
        pairs.toList().chunked(2).associate {
            it[0].toString() to if (it.lastIndex >= 1) it[1] else "null value"
        }

    fun log(
        logLevel: NXPLogLevel,
        category: NXPLogCategory?,
        integrationTestCode: NXPIntegrationTestCode,
        message: String,
        featureMap: Map<Any, Any>?,
    ) {
        if (loggers.isEmpty()) return

        // Loggers receive the code's name rather than the enum value.
        val itcName = integrationTestCode.name

        // Captured once here, so every logger reports the same call site.
        val trace = extractStackTrace()

        loggers.entries.forEach {
            it.value?.addLog(
                logLevel = logLevel,
                category = category,
                integrationTestCode = itcName,
                message = message,
                featureMap = featureMap,
                stackTraceInfo = trace,
            )
        }
    }

    fun setSendToServer(sendToServer: Boolean) {
        (loggers[NXPPlexLogger::class.java] as NXPPlexLogger?)?.sendToServer = sendToServer
    }

    fun setupLogcatLogger(packageManager: PackageManager) {
        // Returns early once a logcat logger is installed; if the check fails, it runs again on
        // the next call.
        if (loggers[NXPLogcatLogger::class.java] != null) return
        if (isToyControllerAppInstalled(packageManager)) {
            loggers[NXPLogcatLogger::class.java] = NXPLogcatLogger()
        }
    }
}
