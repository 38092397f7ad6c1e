/*
 * Describes one product line a caller adds to a cart.
 */
package kr.co.callalin.npaccount.cart

public data class NPCartItem(
    val productId: String,
    val quantity: Int,
    var meta: String? = null
)
