/*
 * Top-level payment request with its params and the page function to call back.
 */
package com.callalin.platform.ui.cart

internal data class RequestPaymentSpec(
    val params: RequestPaymentParamSpec,
    val callback: String
)
