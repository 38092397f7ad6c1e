package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Base of every Stamp server response; errors are read separately as NXPError.
 */
abstract class NXPStampResponseBase : NXPResponse
