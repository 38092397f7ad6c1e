/*
 * Holds a cart product count reply; count defaults to 0.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.response

data class NXPGetCartProductCountResponse(val count: Int = 0) : NXPIncartResponseBase()
