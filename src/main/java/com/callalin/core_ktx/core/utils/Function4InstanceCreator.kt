/*
 * Gives Gson a do-nothing lambda that ignores four arguments when it deserializes Function4
 * fields.
 */
package com.callalin.core_ktx.core.utils

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class Function4InstanceCreator : InstanceCreator<Function4<Any?, Any?, Any?, Any?, Unit>> {
    override fun createInstance(type: Type): Function4<Any?, Any?, Any?, Any?, Unit> = { _, _, _, _ -> }
}
