package com.callalin.platform.ui.analytics.eventkeys.providers

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKey

/**
 * Base class for providing standardized event tracking functionality in various analytics SDKs.
 *
 * This abstract class serves as a blueprint for creating event tracking functionalities across different vendors and services.
 * It keeps track of whether the provider is initialized and converts purchase values to doubles.
 */
abstract class NUIEventKeysProvider : NUIEventKey {

    /**
     * Subclasses set this once their SDK has started. It guards against initializing twice and
     * against tracking before setup.
     */
    protected var isInitialized = false

    /**
     * Only String and Number are converted. Null, any other type, or an unparsable string gives
     * 0.0. For example, "9.99" gives 9.99, and "abc" gives 0.0 with a log line.
     */
    protected fun getDoublePurchaseValue(anyValue: Any?) : Double {
        var doublePurchaseValue = 0.0
        try {
            when(anyValue) {
                is String -> {
                    doublePurchaseValue = anyValue.toDouble()
                }
                is Number -> {
                    doublePurchaseValue = anyValue.toDouble()
                }
            }
        } catch (e: NumberFormatException) {
            ToyLog.dd("[EventKeys] Fail to convert purchase price to double. $anyValue")
        }
        return doublePurchaseValue
    }

}
