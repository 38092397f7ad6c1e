package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Common type of the Community server's answers.
 */
abstract class NXPCommunityResponseBase : NXPResponse
