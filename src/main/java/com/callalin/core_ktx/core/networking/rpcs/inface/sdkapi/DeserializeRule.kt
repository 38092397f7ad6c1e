package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/**
 * The SDK API names its error fields code, message and errorType, as the gateway does.
 */
internal class DeserializeRule : NXPCustomDeserializeField {
    override val alternateErrorCodeName: String = "code"
    override val alternateErrorTextName: String = "message"
    override val alternateErrorDetailName: String = "errorType"
}
