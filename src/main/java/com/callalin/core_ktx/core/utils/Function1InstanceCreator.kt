/*
 * Gives Gson a no-op lambda for one-argument function fields during deserialization.
 */
package com.callalin.core_ktx.core.utils

import com.google.gson.InstanceCreator
import java.lang.reflect.Type

class Function1InstanceCreator : InstanceCreator<(Any?) -> Unit> {
    override fun createInstance(type: Type): (Any?) -> Unit = { }
}
