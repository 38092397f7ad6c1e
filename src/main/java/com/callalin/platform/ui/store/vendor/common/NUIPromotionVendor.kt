package com.callalin.platform.ui.store.vendor.common

/**
 * A vendor whose purchases can come from promotions made outside the app. getPromotionType
 * returns null for an ordinary purchase.
 */
internal interface NUIPromotionVendor {
    fun getPromotionType(purchase: NUIVendorPurchase): PromotionType?
}
