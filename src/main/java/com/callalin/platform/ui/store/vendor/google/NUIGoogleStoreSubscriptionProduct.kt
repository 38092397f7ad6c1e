package com.callalin.platform.ui.store.vendor.google

import com.android.billingclient.api.ProductDetails
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStorePeriod
import com.callalin.platform.ui.store.model.NUIStoreSubscriptionOffer
import com.callalin.platform.ui.store.vendor.common.NUIVendorSubscriptionProduct

/**
 * 구글상점 구독 상품정보. The price of a subscription lies in its offers' pricing phases, which
 * the SDK does not read, so the price fields are empty and there is no period or introductory
 * offer.
 */
internal data class NUIGoogleStoreSubscriptionProduct(
    val original: ProductDetails
) : NUIVendorSubscriptionProduct {
    override val id: String = original.productId
    override val valid: Boolean = true
    override val type: NUIProductType = NUIProductType.AutoRenewable
    override val localizedTitle: String = original.name
    override val localizedDescription: String = original.description
    override val localizedPrice: String = ""
    override val priceAmountMicros: Long = 0L
    override val priceCurrencyCode: String = ""
    override val subscriptionPeriod: NUIStorePeriod? = null
    override val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreSubscriptionOffer>? = null
}
