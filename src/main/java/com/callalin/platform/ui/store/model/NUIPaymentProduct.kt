/*
 * Holds one store product's id, requested quantity, display fields and type, plus module-internal
 * availability flags, and formats them for logs.
 */
package com.callalin.platform.ui.store.model

/**
 * Only code in this module can construct it; every field is mutable, and an unset product starts
 * with an empty id, quantity 1, type Unknown and zero available quantity.
 */
data class NUIPaymentProduct internal constructor(
    var productId: String = "",
    var quantity: Int = 1,
    var name: String? = null,
    var price: String? = null,
    var discountFlag: String? = null,
    var meta: String? = null,
    var productType: NUIProductType = NUIProductType.Unknown,
    internal var availableQuantity: Int = 0,
    internal var multiQuantityEnabled: Boolean = false,
    internal var restricted: Boolean = false
) {
    override fun toString(): String {
        // Builds Name(field=value, ...) from an explicit property list in declaration order; a
        // null meta still prints as null.
        return NUIPaymentProduct::class.simpleName + "("+
                listOf(NUIPaymentProduct::productId,
                    NUIPaymentProduct::quantity,
                    NUIPaymentProduct::name,
                    NUIPaymentProduct::price,
                    NUIPaymentProduct::discountFlag,
                    NUIPaymentProduct::meta,
                    NUIPaymentProduct::productType,
                    NUIPaymentProduct::availableQuantity,
                    NUIPaymentProduct::multiQuantityEnabled,
                    NUIPaymentProduct::restricted).joinToString(", ") { property ->
                    val value = property.get(this)
                    // meta is masked so it does not show up in logs
                    "${property.name}=" + if (value != null && property == NUIPaymentProduct::meta) {
                        "hidden"
                    } else value

                } +
                ")"
    }
}
