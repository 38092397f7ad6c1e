/*
 * Supplies Gson with a lambda that ignores all three arguments when deserializing three-argument
 * function fields.
 */
package com.callalin.core_ktx.core.utils

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class Function3InstanceCreator : InstanceCreator<(Any?, Any?, Any?) -> Unit> {
    override fun createInstance(type: Type): (Any?, Any?, Any?) -> Unit = { _, _, _ -> }
}
