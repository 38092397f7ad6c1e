/*
 * Forwards debug text to ToyLog's function named dd, which is looked up by reflection once when
 * this object initializes. If ToyLog has no object instance, messages are dropped. One trailing
 * newline is removed before the call, so "a\n\n" arrives as "a\n".
 */
package com.callalin.platform.inface.log

import com.callalin.core_ktx.core.log.ToyLog

import kotlin.reflect.KFunction
import kotlin.reflect.full.declaredFunctions

object NXPInfaceLog {

    // from ToyLog
    private var toyLogInstance: Any? = null

    private var ddLog: KFunction<*>? = null

    init {

        try {
            toyLogInstance = ToyLog::class.objectInstance

            ddLog = ToyLog::class.declaredFunctions.firstOrNull {
                it.name == "dd"
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun dd(message: String) {
        var msg = message
        if (toyLogInstance != null) {
            if (msg.lastOrNull() == '\n') {
                msg = msg.substring(0, msg.length - 1)
            }
            ddLog?.call(toyLogInstance, msg)
        }
    }

}
