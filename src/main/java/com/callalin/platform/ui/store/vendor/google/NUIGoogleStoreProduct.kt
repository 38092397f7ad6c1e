/*
 * Adapts a Google Play Billing ProductDetails to NUIVendorProduct. Every field is read once when
 * the object is built, so later changes to the wrapped details are not seen. Price data comes only
 * from the one-time purchase offer.
 */
package com.callalin.platform.ui.store.vendor.google

import com.android.billingclient.api.ProductDetails
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct

/**
 * 구글상점 상품정보
 */
internal data class NUIGoogleStoreProduct(
    val original: ProductDetails
) : NUIVendorProduct {
    /**
     * The billing library leaves this null when a product has no one-time offer, such as a
     * subscription. The price fields then fall back to an empty string and 0.
     */
    private val oneTimePurchaseOfferDetails: ProductDetails.OneTimePurchaseOfferDetails? =
        original.oneTimePurchaseOfferDetails

    override val id: String = original.productId
    override val valid: Boolean = true
    /**
     * Every instance reports itself as valid and Consumable, whatever the details say.
     */
    override val type: NUIProductType = NUIProductType.Consumable
    override val localizedTitle: String = original.name
    override val localizedDescription: String = original.description
    override val localizedPrice: String = oneTimePurchaseOfferDetails?.formattedPrice ?: ""
    override val priceAmountMicros: Long = oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0L
    override val priceCurrencyCode: String = oneTimePurchaseOfferDetails?.priceCurrencyCode ?: ""
}
