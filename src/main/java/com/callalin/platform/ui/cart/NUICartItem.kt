/*
 * Holds one cart line and flattens it into a map with snake_case keys.
 */
package com.callalin.platform.ui.cart

data class NUICartItem(
    val productId: String,
    val quantity: Int,
    val itemType: ItemType = ItemType.Default,
    var meta: String,
) {

    enum class ItemType(val rawValue: Int) {
        Default(0),
        Recommend(1)
    }

    /**
     * The enum is written as its rawValue, so Default becomes 0 and Recommend becomes 1.
     */
    fun toMap(): Map<String, Any> =
        mapOf(
            "product_id" to productId,
            "quantity" to quantity,
            "product_type" to itemType.rawValue,
            "meta" to meta
        )
}
