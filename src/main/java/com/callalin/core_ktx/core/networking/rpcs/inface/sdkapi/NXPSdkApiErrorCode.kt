package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

/**
 * The SdkApi server's error codes that the request base acts on: an auth token it does not know, and one that has
 * expired and is refreshed before the request is sent again.
 */
internal enum class NXPSdkApiErrorCode(val code: Int) {
    UnauthorizedAuthToken(40100),
    ExpiredAuthToken(40101),
}
