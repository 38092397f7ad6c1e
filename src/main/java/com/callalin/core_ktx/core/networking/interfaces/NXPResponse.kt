/*
 * Gives responses JSON output, pretty or compact, and a flag that is true when the runtime class
 * implements NXPDecryptable.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlin.reflect.full.isSubclassOf

interface NXPResponse {
    val isNeedDecryption: Boolean
        get() = this::class.isSubclassOf(NXPDecryptable::class)

    fun toJsonString(): String = toJsonString(false)

    /**
     * The compact form falls back to an empty string when NXPJsonUtil returns null.
     */
    fun toJsonString(prettyPrint: Boolean): String {
        return when (prettyPrint) {
            true -> NXPJsonUtil.toPrettyPrintingJsonString(this)
            else -> NXPJsonUtil.toDefaultJsonString(this).orEmpty()
        }
    }
}
