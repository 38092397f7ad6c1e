/*
 * Supplies Gson with a lambda that ignores both arguments, for two-argument function fields.
 */
package com.callalin.core_ktx.core.utils

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class Function2InstanceCreator : InstanceCreator<(Any?, Any?) -> Unit> {
    override fun createInstance(type: Type): (Any?, Any?) -> Unit = { _, _ -> }
}
