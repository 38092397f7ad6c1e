/*
 * Holds the app set id and its scope in process memory. An unset id reads as an empty string, and
 * an unset scope is -1.
 */
package com.callalin.core_ktx.core.android

object NXPDevice {
    var appSetId: String? = null
        get() = field ?: ""

    var appSetScope: Int = -1

    fun setAppSetIdInfo(scope: Int, idValue: String) {
        appSetScope = scope
        appSetId = idValue
    }
}
