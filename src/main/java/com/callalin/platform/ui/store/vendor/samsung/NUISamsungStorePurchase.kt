package com.callalin.platform.ui.store.vendor.samsung

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import org.json.JSONObject

/**
 * 삼성상점 결제내역. The stamp id went to Galaxy Store as the pass-through parameter, so it comes
 * back as the restore token; the purchase id consumes the purchase.
 */
internal data class NUISamsungStorePurchase(val original: PurchaseVo) : NUIVendorPurchase {
    override val productId: String = original.itemId
    override val quantity: Int = 1
    override val productType: NUIProductType = NUIProductType.Consumable
    override val vendorToken: String = original.purchaseId
    override val restoreToken: String = original.passThroughParam ?: ""

    /**
     * Base64 of a JSON object holding order_id (the purchase id), product_id, receipt (Galaxy
     * Store's JSON) and quantity.
     */
    override val purchaseData: String
        get() = JSONObject().apply {
            put("order_id", original.purchaseId)
            put("product_id", productId)
            put("receipt", original.jsonString)
            put("quantity", quantity)
        }.base64EncodeStr()
}
