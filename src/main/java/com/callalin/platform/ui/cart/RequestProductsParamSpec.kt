/*
 * Gson target for product lookup params, holding the requested product ids.
 */
package com.callalin.platform.ui.cart

internal data class RequestProductsParamSpec(
    val productIds: List<String>
)
