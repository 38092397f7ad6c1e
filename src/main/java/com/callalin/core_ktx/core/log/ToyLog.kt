/*
 * Gives callers one entry point per log level, and each one forwards to NXPLogManager.log with a
 * fixed level. Only the it method passes an integration test code other than NotDefine.
 * NXPLogManager steps past a ToyLog frame when it finds the call site, so records point at the
 * code that called these methods and not at this object. The last two methods hand logger setup
 * and the server-sending flag on to NXPLogManager.
 */
package com.callalin.core_ktx.core.log

import android.content.pm.PackageManager
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.log.model.NXPLogCategory

object ToyLog {

    /**
     * for verbose log
     */
    fun v(message: String) {
        // Verbose logs carry no category and no features.
        NXPLogManager.log(
            logLevel = NXPLogLevel.VERBOSE, category = null,
            integrationTestCode = NXPIntegrationTestCode.NotDefine,
            message = message, featureMap = emptyMap(),
        )
    }

    /*
     * for debug log
     */
    fun d(
        category: NXPLogCategory = DefaultCategory.NONE,
        message: String,
        features: Map<Any, Any> = emptyMap(),
    ) {
        // Leaving out the category gives DefaultCategory.NONE, not null as in v.
        NXPLogManager.log(
            logLevel = NXPLogLevel.DEBUG, category = category,
            integrationTestCode = NXPIntegrationTestCode.NotDefine,
            message = message, featureMap = features,
        )
    }

    /**
     * for debug log with the default category, for callers that pass only the message
     */
    fun d(message: String) {
        // A call with only a message resolves to this overload, because Kotlin prefers a candidate
        // that uses no default arguments; the record matches what the overload above would
        // produce.
        NXPLogManager.log(
            logLevel = NXPLogLevel.DEBUG, category = DefaultCategory.NONE,
            integrationTestCode = NXPIntegrationTestCode.NotDefine,
            message = message, featureMap = emptyMap(),
        )
    }

    /*
     * for develop log
     */
    fun dd(message: String) {
        // Develop logs, like verbose ones, have a null category.
        NXPLogManager.log(
            logLevel = NXPLogLevel.DEVELOP, category = null,
            integrationTestCode = NXPIntegrationTestCode.NotDefine,
            message = message, featureMap = emptyMap(),
        )
    }

    /*
     * for information log
     */
    fun i(
        category: NXPLogCategory,
        message: String,
        features: Map<Any, Any> = emptyMap(),
    ) {
        // Unlike d, the category must be given here.
        NXPLogManager.log(
            logLevel = NXPLogLevel.INFO, category = category,
            integrationTestCode = NXPIntegrationTestCode.NotDefine,
            message = message, featureMap = features,
        )
    }

    /**
     * for integration test log
     * @param integrationTestCode should be included in [com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode]
     */
    fun it(category: NXPLogCategory, integrationTestCode: NXPIntegrationTestCode, message: String) {
        // Logged at DEBUG level; the given test code is what sets this record apart from a plain
        // debug log.
        NXPLogManager.log(
            logLevel = NXPLogLevel.DEBUG,
            category = category,
            integrationTestCode = integrationTestCode,
            message = message,
            featureMap = emptyMap(),
        )
    }

    /*
     * for error log
     */
    fun e(category: NXPLogCategory, message: String, features: Map<Any, Any> = emptyMap()) {
        // Errors require a category; features default to an empty map.
        NXPLogManager.log(
            logLevel = NXPLogLevel.ERROR, category = category,
            integrationTestCode = NXPIntegrationTestCode.NotDefine,
            message = message, featureMap = features,
        )
    }

    fun setupLogcatLogger(packageManager: PackageManager) {
        // The logcat logger is added only if the controller app check in NXPLogManager passes.
        NXPLogManager.setupLogcatLogger(packageManager)
    }

    fun setSendToServer(sendToServer: Boolean){
        NXPLogManager.setSendToServer(sendToServer)
    }
}
