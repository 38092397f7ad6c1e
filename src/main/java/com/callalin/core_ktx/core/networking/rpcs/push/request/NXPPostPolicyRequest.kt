/*
 * Builds the body that posts push policy settings, naming the service, the session token and the
 * device.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.request

import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager

internal class NXPPostPolicyRequest(val push: Map<String, Any>? = null, val kind: Map<String, Any>? = null) : NXPPushRequestBase() {
    override val path: String = "/sdk/push/policy"

    override val pathVariable: List<Pair<String, Any>>? = null

    /**
     * push and kind are added only when passed, so a null argument leaves out the key rather than
     * sending null; udid here comes from uuid, not uuid2.
     */
    override var requestValues: Map<String, Any>? = mutableMapOf<String, Any>().apply {
        put("svcID", NXPApplicationConfigManager.getInstance().serviceId)
        put("npToken", NXToySessionManager.getInstance().session.nptoken)
        put("udid", NXToyCommonPreferenceController.getInstance().uuid)
        put("platform", "1")
        push?.let {
            put("push", push)
        }
        kind?.let {
            put("kind", kind)
        }
    }
}
