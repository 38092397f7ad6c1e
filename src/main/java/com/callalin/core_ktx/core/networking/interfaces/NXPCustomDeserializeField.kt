package com.callalin.core_ktx.core.networking.interfaces

/**
 * Names a server uses for the error fields; a response body is rewritten to errorCode, errorText
 * and errorDetail before it is read as NXPError. The defaults are those names themselves.
 */
interface NXPCustomDeserializeField {
    val alternateErrorCodeName: String
        get() = "errorCode"
    val alternateErrorTextName: String
        get() = "errorText"
    val alternateErrorDetailName: String
        get() = "errorDetail"
}
