package com.callalin.core_ktx.core.networking.rpcs.push

import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField

/**
 * The push server names its error fields errorCode, error and errorDescription.
 */
internal class NXPPushDeserializeRule : NXPCustomDeserializeField {
    override val alternateErrorTextName: String = "error"
    override val alternateErrorDetailName: String = "errorDescription"
}
