package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Common type of the answers that come through the Inface gateway.
 */
abstract class NXPInfaceResponseBase : NXPResponse
