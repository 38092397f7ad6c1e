/*
 * Maps any vendor product to the store-facing NUIStoreProduct model by copying the shared id,
 * validity, type, texts and price fields one to one. Only subscription products also pass their
 * period and introductory offer, so callers get one model for both kinds of product.
 */
package com.callalin.platform.ui.store.vendor.extensions

import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorSubscriptionProduct

internal fun NUIVendorProduct.toStoreProduct(): NUIStoreProduct {
    // The type check smart-casts this so the subscription fields can be read. Other products omit
    // those arguments, so they take NUIStoreProduct's defaults.
    return if (this is NUIVendorSubscriptionProduct) {
        NUIStoreProduct(
            productId = id,
            valid = valid,
            type = type,
            localizedTitle = localizedTitle,
            localizedDescription = localizedDescription,
            localizedPrice = localizedPrice,
            priceAmountMicros = priceAmountMicros,
            priceCurrencyCode = priceCurrencyCode,
            subscriptionPeriod = subscriptionPeriod,
            subscriptionIntroductory = subscriptionIntroductory,
        )
    } else {
        NUIStoreProduct(
            productId = id,
            valid = valid,
            type = type,
            localizedTitle = localizedTitle,
            localizedDescription = localizedDescription,
            localizedPrice = localizedPrice,
            priceAmountMicros = priceAmountMicros,
            priceCurrencyCode = priceCurrencyCode,
        )
    }
}
