/*
 * Builds a Community recipe, mapping link_type to a single navigation parameter that carries
 * link_id as its value.
 */
package com.callalin.platform.ui.plate.model

// ============================================
// Recipe factories
// ============================================

internal object CommunityFactory {
    fun create(title: String, meta: Map<String, Any?>, code: String): NUIRecipe.Community {
        val linkId = meta["link_id"]?.toString() ?: ""
        val linkType = meta["link_type"]

        // HOME, an unknown or a missing link_type all yield no params; BOARD_ID with link_id 42
        // yields boardId to "42".
        val params: Map<String, String> = when (linkType) {
            "HOME" -> emptyMap()
            "BOARD_ID" -> mapOf("boardId" to linkId)
            "THREAD_ID" -> mapOf("threadId" to linkId)
            else -> emptyMap()
        }

        return NUIRecipe.Community(title, params, code)
    }
}
