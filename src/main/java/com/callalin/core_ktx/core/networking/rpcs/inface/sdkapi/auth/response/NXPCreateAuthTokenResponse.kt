package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.auth.response

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

data class NXPCreateAuthTokenResponse(
    var result: Result = Result()
) : NXPInfaceResponseBase() {
    data class Result(val authToken: String? = null)
}
