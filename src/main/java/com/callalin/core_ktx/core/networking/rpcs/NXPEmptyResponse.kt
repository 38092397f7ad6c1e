package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * The answer of a call whose success carries no body.
 */
class NXPEmptyResponse : NXPResponse
