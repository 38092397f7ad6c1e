package com.callalin.core_ktx.core.networking.rpcs.incart.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Common type of the Incart (cart) server's answers.
 */
abstract class NXPIncartResponseBase : NXPResponse
