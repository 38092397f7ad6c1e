/*
 * Builds a UserConsentList recipe holding meta's items converted by NXPJsonUtil.toJsonString, or
 * an empty string when items is missing or null.
 */
package com.callalin.platform.ui.plate.model

import com.callalin.core_ktx.core.utils.NXPJsonUtil

internal object UserConsentListFactory {
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.UserConsentList {
        val json = meta["items"]?.let { NXPJsonUtil.toJsonString(it) }
        return NUIRecipe.UserConsentList(title, json ?: "", code)
    }
}
