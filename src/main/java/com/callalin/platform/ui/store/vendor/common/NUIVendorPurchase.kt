package com.callalin.platform.ui.store.vendor.common

import com.callalin.platform.ui.store.model.NUIProductType

/**
 * A purchase as a vendor reports it.
 *
 * purchaseData is the receipt sent to the stamp server, vendorToken the token used to consume or
 * acknowledge, and restoreToken the stamp id the purchase was made with (empty when unknown).
 */
internal interface NUIVendorPurchase {
    val productId: String
    val quantity: Int
    val productType: NUIProductType
    val purchaseData: String
    val vendorToken: String
    val restoreToken: String
}
