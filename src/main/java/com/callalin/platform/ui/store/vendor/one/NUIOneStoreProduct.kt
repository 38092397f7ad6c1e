/*
 * Wraps a ONE store ProductDetail as an NUIVendorProduct, copying id, title, price and currency
 * into the common fields once, when the object is built. Only the product type is re-derived from
 * the wrapped object on each read.
 */
package com.callalin.platform.ui.store.vendor.one

import com.gaa.sdk.iap.ProductDetail
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct

data class NUIOneStoreProduct(val original: ProductDetail) : NUIVendorProduct {
    override val id: String = original.productId
    override val valid = true

    override val localizedTitle: String = original.title
    override val localizedDescription = ""

    /**
     * The won sign is prefixed to the raw price string, so "1000" becomes "￦1000".
     */
    override val localizedPrice = "￦" + original.price
    override val priceAmountMicros = original.priceAmountMicros.toLong()
    override val priceCurrencyCode: String = original.priceCurrencyCode

    override val type: NUIProductType
        get() = if (original.type == "subscription")
            NUIProductType.AutoRenewable
        else
            NUIProductType.Consumable
}
