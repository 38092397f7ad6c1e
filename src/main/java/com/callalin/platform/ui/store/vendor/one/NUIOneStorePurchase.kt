/*
 * Adapts a ONE store PurchaseData to NUIVendorPurchase, copying its fields once at construction
 * and falling back to "" for some nullable strings. restoreToken and purchaseData are recomputed
 * on every read. The first comes from the developer payload, and the second is a JSON summary
 * built from the copied fields and returned through base64EncodeStr.
 */
package com.callalin.platform.ui.store.vendor.one

import com.gaa.sdk.iap.PurchaseData
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import org.json.JSONObject

data class NUIOneStorePurchase(val original: PurchaseData) : NUIVendorPurchase {
    override val productId = original.productId ?: ""
    override val quantity = original.quantity
    /**
     * Every ONE store purchase reports Consumable, regardless of the product's own type.
     */
    override val productType = NUIProductType.Consumable

    val packageName = original.packageName ?: ""
    val purchaseTime = original.purchaseTime
    val purchaseState = original.purchaseState

    val originalJson = original.originalJson ?: ""
    val signature: String = original.signature
    val orderId: String = original.orderId
    val purchaseId: String = original.purchaseId
    val purchaseToken: String = original.purchaseToken

    override val vendorToken = original.purchaseToken ?: ""

    /*
     *   The restore token is the first comma-separated part of the developer payload.
    */
    override val restoreToken: String
        get() = try {
            // A payload of "abc,123" yields "abc", and one without commas is returned whole. A
            // null payload throws at !!, is logged and gives "".
            original.developerPayload!!.split(",")[0]
        } catch (throwable: Throwable) {
            NUIStoreLog.e(Store.VENDOR, "In getRestoreToken, exception:${throwable}")
            ""
        }

    override val purchaseData: String
        get() {
            val json = JSONObject()
            // The order_id key carries purchaseId, not orderId.
            json.put("order_id", purchaseId)
            json.put("product_id", productId)
            json.put("receipt", originalJson)
            json.put("quantity", quantity)
            return json.base64EncodeStr()
        }
}
