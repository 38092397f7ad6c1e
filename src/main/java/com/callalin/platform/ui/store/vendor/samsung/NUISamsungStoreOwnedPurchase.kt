package com.callalin.platform.ui.store.vendor.samsung

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import org.json.JSONObject

/**
 * A purchase the user owns at Galaxy Store and has not consumed, as a restore finds it.
 */
internal data class NUISamsungStoreOwnedPurchase(val original: OwnedProductVo) : NUIVendorPurchase {
    override val productId: String = original.itemId
    override val quantity: Int = 1
    override val productType: NUIProductType = NUIProductType.Consumable
    override val vendorToken: String = original.purchaseId
    override val restoreToken: String = original.passThroughParam ?: ""

    override val purchaseData: String
        get() = JSONObject().apply {
            put("order_id", original.purchaseId)
            put("product_id", productId)
            put("receipt", original.jsonString)
            put("quantity", quantity)
        }.base64EncodeStr()
}
