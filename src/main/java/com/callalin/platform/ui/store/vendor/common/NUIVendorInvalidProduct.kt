/*
 * Describes a product known only by its id, with fixed values that mark it unusable: valid is
 * false, type is Unknown, all texts are empty and the price is zero.
 */
package com.callalin.platform.ui.store.vendor.common

import com.callalin.platform.ui.store.model.NUIProductType

/**
 * 유효하지 않은 상품정보
 */
internal data class NUIVendorInvalidProduct(
    override val id: String,
) : NUIVendorProduct {
    override val valid: Boolean = false
    override val type: NUIProductType = NUIProductType.Unknown
    override val localizedTitle: String = ""
    override val localizedDescription: String = ""
    override val localizedPrice: String = ""
    override val priceAmountMicros: Long = 0L
    override val priceCurrencyCode: String = ""
}
