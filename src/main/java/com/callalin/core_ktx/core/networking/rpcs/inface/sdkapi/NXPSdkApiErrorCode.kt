package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

/**
 * The SDK API's answers about the auth-token: not valid (the token is dropped) or expired (it is refreshed
 * and the request sent again). The codes are the HTTP statuses the API answers them with.
 */
enum class NXPSdkApiErrorCode(val code: Int) {
    UnauthorizedAuthToken(401),
    ExpiredAuthToken(419),
}
