/*
 * Wraps a Google Play Billing Purchase as both a vendor purchase and a subscription record. Most
 * fields are copied from the wrapped purchase when the object is built, while the account
 * identifiers are read from it on each access. The derived values are built on demand: productType
 * from the type string, purchaseData as an encoded receipt bundle, and restoreToken from the
 * profile id or the developer payload.
 */
package com.callalin.platform.ui.store.vendor.google

import com.android.billingclient.api.Purchase
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorSubscription
import org.json.JSONObject

/**
 * 구글상점 구입내역
 */
internal data class NUIGoogleStorePurchase(
    val type: String,
    val original: Purchase
) : NUIVendorPurchase, NUIVendorSubscription {
    /**
     * Only the first product of the purchase is exposed.
     */
    override val productId: String = original.products[0] ?: ""
    override val quantity: Int = original.quantity
    override val originalId: String = original.purchaseToken
    override val isAcknowledged: Boolean = original.isAcknowledged
    override val isAutoRenewing: Boolean = original.isAutoRenewing
    private val packageName: String = original.packageName
    private val purchaseTime: Long = original.purchaseTime
    private val purchaseState: Int = original.purchaseState
    private val originalJson: String = original.originalJson
    private val signature: String = original.signature
    /**
     * Only the exact string "subs" counts as a subscription, so any other type gives Consumable.
     */
    private val isSubscription: Boolean = "subs" == type
    val orderId: String = original.orderId ?: ""
    private val purchaseToken: String = original.purchaseToken

    // nullable
    val obfuscatedAccountId: String?
        get() = original.accountIdentifiers?.obfuscatedAccountId
    val obfuscatedProfileId: String?
        get() = original.accountIdentifiers?.obfuscatedProfileId

    override val productType: NUIProductType get() {
        return if (isSubscription) {
            NUIProductType.AutoRenewable
        } else {
            NUIProductType.Consumable
        }
    }


    /**
     * Builds a JSON object with order_id, product_id, receipt (the raw purchase JSON) and
     * quantity, and encodes it with base64EncodeStr. For example, a quantity of 2 puts the number
     * 2 under quantity.
     */
    override val purchaseData: String get() {
        val json = JSONObject()
        json.put("order_id", orderId)
        json.put("product_id", productId)
        json.put("receipt", originalJson)
        json.put("quantity", quantity)
        return json.base64EncodeStr()
    }

    /**
     * The profile id wins when present. Otherwise the developer payload is decoded to JSON. The
     * inline lambdas let each return exit the getter, so stamp_id is checked before
     * subscription_id. For example, a payload holding both yields the stamp_id value. If neither
     * key is present, the result is an empty string.
     */
    override val restoreToken: String get() {
        return obfuscatedProfileId ?: run {
            // Fall back to the stamp id carried in the developer payload
            val developerPayload: String = original.developerPayload
            runCatching {
                // string to json
                val jsonObject = JSONObject(developerPayload.base64DecodeStr())

                // Retrieve the stamp_id value
                jsonObject.takeIf { it.has("stamp_id") }?.let {
                    return it.getString("stamp_id")
                }

                jsonObject.takeIf { it.has("subscription_id") }?.let {
                    return it.getString("subscription_id")
                }
            }.onFailure {
                // A payload that fails to decode or parse is logged here, and the getter then
                // returns an empty string.
                NUIStoreLog.e(Store.VENDOR, "In getStampIdFromDeveloperPayload, exception:${it}")
            }

            ""
        }
    }

    override val vendorToken: String get() {
        return purchaseToken
    }
}
