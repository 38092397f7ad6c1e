/*
 * Wraps the integer open API policy state, where the constants 0, 1 and 2 name none, agree and
 * disagree.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model

import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
data class NXPNexonOpenApiEnable(val state: Int) {
    companion object {
        internal const val STATE_NONE = 0
        internal const val STATE_AGREE = 1
        internal const val STATE_DISAGREE = 2
    }
}
