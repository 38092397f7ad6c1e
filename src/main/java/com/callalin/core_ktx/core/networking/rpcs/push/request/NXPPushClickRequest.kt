/*
 * Builds the body that reports a clicked push message, sending the service id, pushID, messageId
 * and the uuid2 device udid, all captured when the object is constructed.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController

internal class NXPPushClickRequest(val pushID: String, val messageId: String) : NXPPushRequestBase() {
    override val path: String = "/sdk/push/click"

    override val pathVariable: List<Pair<String, Any>>? = null

    override var requestValues: Map<String, Any>? = mapOf("svcID" to NXPApplicationConfigManager.getInstance().serviceId,
            "pushID" to pushID,
            "udid" to NXToyCommonPreferenceController.getInstance().uuid2,
            "messageId" to messageId)
}
