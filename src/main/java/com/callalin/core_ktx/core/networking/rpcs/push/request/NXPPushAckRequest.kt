/*
 * Builds the body that acknowledges a received push, merging the caller's postBody over the
 * service id and the device udid.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.core.extensions.isDigitsOnly

internal class NXPPushAckRequest(val postBody: Map<String, Any>) : NXPPushRequestBase() {
    override val path: String = "/sdk/push/ack"

    override val pathVariable: List<Pair<String, Any>>? = null

    override val requestValues: Map<String, Any> = mutableMapOf<String, Any>().apply {
        put("svcId", NXPApplicationConfigManager.getInstance().serviceId)
        put("udid", NXToyCommonPreferenceController.getInstance().uuid2)
        // Entries are put after svcId and udid, so a postBody key with either name replaces them.
        // Example: abGroup "" becomes "0", utc "42" becomes the Int 42, and an empty title is
        // dropped.
        postBody.forEach { (key, value) ->
            when {
                key == "abGroup" -> {
                    value.toString().ifEmpty { "0" }.also {
                        put(key, it)
                    }
                }
                key == "utc" && value?.toString()?.isDigitsOnly() == true -> {
                    value.toString().toInt().also {
                        put(key, it)
                    }
                }
                value != null && "${value}".isNotEmpty() -> {
                    put(key, value)
                }

            }
        }
    }
}
