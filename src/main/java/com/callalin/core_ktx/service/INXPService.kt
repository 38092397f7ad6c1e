package com.callalin.core_ktx.service

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment

/**
 * What the loaded game service tells the rest of the SDK.
 */
interface INXPService {
    val authenticationEnvironment: NXPAuthenticationEnvironment
}
