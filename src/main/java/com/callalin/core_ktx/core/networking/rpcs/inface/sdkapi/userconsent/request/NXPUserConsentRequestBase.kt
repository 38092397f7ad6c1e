/*
 * Shared base type for the user-consent requests, adding nothing to the SDK API base.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.userconsent.request

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestBase

abstract class NXPUserConsentRequestBase : NXPSdkApiRequestBase()
