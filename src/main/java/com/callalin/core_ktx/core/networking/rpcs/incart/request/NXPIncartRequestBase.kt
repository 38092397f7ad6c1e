/*
 * Supplies the state shared by Incart requests: a header map with NXPCart.incartApiKey and the
 * stored locale, and the Incart server URL from the config manager. Both are read once, when each
 * subclass instance is constructed, so later key or locale changes don't reach requests that
 * already exist.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.request

import com.callalin.core.android.NXPApplicationConfigInterface
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core_ktx.cart.NXPCart
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

abstract class NXPIncartRequestBase : NXPRequest {
    override val headers: MutableMap<String, Any> = mutableMapOf(
        "x-inface-api-key" to NXPCart.incartApiKey,
        "locale" to NXToyCommonPreferenceController.getInstance().locale
    )

    override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Incart)
}
