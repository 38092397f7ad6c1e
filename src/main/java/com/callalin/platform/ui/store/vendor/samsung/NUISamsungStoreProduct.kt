package com.callalin.platform.ui.store.vendor.samsung

import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.samsung.android.sdk.iap.lib.vo.ProductVo

/**
 * 삼성상점 상품정보. Galaxy Store gives the price as a number of the currency; micros are that
 * times a million.
 */
internal data class NUISamsungStoreProduct(val original: ProductVo) : NUIVendorProduct {
    override val id: String = original.itemId
    override val valid: Boolean = true
    override val type: NUIProductType =
        if (original.type == "subscription") NUIProductType.AutoRenewable else NUIProductType.Consumable
    override val localizedTitle: String = original.itemName
    override val localizedDescription: String = original.itemDesc
    override val localizedPrice: String = original.itemPriceString
    override val priceAmountMicros: Long = Math.round(original.itemPrice * 1_000_000)
    override val priceCurrencyCode: String = original.currencyCode
}
