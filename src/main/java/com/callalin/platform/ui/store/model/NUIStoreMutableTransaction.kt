/*
 * Collects the state of one store purchase or restore attempt as it moves through the flow, and
 * then produces an immutable NUIStoreTransaction through get(). Callers fill it by assigning to
 * the write-only properties paymentParams, restoreParams, vendorProduct and vendorPurchase; each
 * setter copies fields into the plain properties and into a private StampPayload. The order of
 * these assignments matters: paymentParams appends its products, while vendorProduct and
 * vendorPurchase overwrite the first product if one exists. Status changes are recorded in a
 * history list that toString prints.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.extensions.observable
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorSubscription
import kotlin.properties.Delegates
import org.json.JSONObject

/**
 * Only _status is a constructor property, so the generated equals, hashCode and copy consider only
 * the initial status and ignore all later state.
 */
data class NUIStoreMutableTransaction(private val _status: NUIStoreTransactionStatus) {
    internal var error: NUIStoreError? = null
    internal var stampId: String = ""
    internal var stampToken: String = ""

    // Every status change is appended to the status history.
    internal var status: NUIStoreTransactionStatus by Delegates.observable(_status) { it ->
        _statusHistories.add(status.rawValue)
    }
    internal var paymentProducts: MutableList<NUIPaymentProduct> = mutableListOf()
    internal var billingPlanType: NUIBillingPlan = NUIBillingPlan.Purchase
    internal var userId: String = ""
    internal var purchaseData: String = JSONObject().base64EncodeStr()
    internal var originalId: String? = null
    internal var vendorToken: String = ""
    internal var servicePayload: String = JSONObject().base64EncodeStr()
    internal var meta: String = JSONObject().base64EncodeStr()
    internal var cartId: String? = null
    internal var encryptedUserId: String? = null

    /**
     * Appends to the existing list rather than replacing it. Assigning paymentParams after
     * vendorProduct leaves the vendor-built product first, with the new products after it.
     */
    private fun setPaymentProduct(products: List<NUIPaymentProduct>) {
        paymentProducts.addAll(products)
    }

    fun addPaymentProduct(product: NUIPaymentProduct) {
        paymentProducts.add(product)
    }

    /**
     * Passes the live paymentProducts list and decodes servicePayload from Base64 back to JSON
     * text; meta, userId and the stamp payload are not included.
     */
    fun get(): NUIStoreTransaction =
        NUIStoreTransaction(
            status,
            paymentProducts,
            billingPlanType,
            stampId,
            stampToken,
            servicePayload.base64DecodeStr(),
            error
        )

    /**
     * A null inflowPath also counts as "not eve", so any Purchase-plan transaction without an
     * inflow path needs a delivery check.
     */
    internal val needToCheckDelivery: Boolean
        get() = billingPlanType == NUIBillingPlan.Purchase && "eve" != inflowPath

    internal var inflowPath: String? = null
    internal var presentFlag: String? = null
    internal var presentMeta: String? = null
    internal var quantityDialogFlag: Boolean = true

    /**
     * Write-only: reading it throws an Error, so it works only as an input hook.
     */
    internal var paymentParams: NUIPaymentParams
        get() = throw Error("You cannot read from this object.")
        set(newValue) {
            setPaymentProduct(newValue.products)
            userId = newValue.userId
            // The character ID is stored only in the stamp payload, not as a field of this object.
            _stampPayload.characterId = newValue.characterId
            meta = newValue.meta
            servicePayload = newValue.servicePayload
            presentFlag = newValue.presentFlag
            presentMeta = newValue.presentMeta
            quantityDialogFlag = newValue.quantityDialogFlag
            inflowPath = newValue.inflowPath
            cartId = newValue.cartId
        }

    /**
     * Unlike paymentParams, this sets only the user, character, meta and service payload;
     * products, cart and flags keep their current values.
     */
    internal var restoreParams: NUIRestoreParams
        get() = throw Error("You cannot read from this object.")
        set(newValue) {
            userId = newValue.userId
            _stampPayload.characterId = newValue.characterId
            meta = newValue.meta
            servicePayload = newValue.servicePayload
        }

    internal var vendorProduct: NUIVendorProduct
        get() = throw Error("You cannot read from this object.")
        set(newValue) {
            billingPlanType = newValue.type.plan
            // Reuses the first product so that a quantity set earlier by paymentParams is kept,
            // and changes only its ID and type.
            if (paymentProducts.firstOrNull() != null) {
                paymentProducts.first().productId = newValue.id
                paymentProducts.first().productType = newValue.type
            } else {
                addPaymentProduct(
                    NUIPaymentProduct(
                        productId = newValue.id,
                        productType = newValue.type
                    )
                )
            }
            // Price and currency go only into the stamp payload, which stampPayload exposes in
            // Base64-encoded form.
            _stampPayload.priceAmountMicros = newValue.priceAmountMicros
            _stampPayload.currencyCode = newValue.priceCurrencyCode
        }

    internal var vendorPurchase: NUIVendorPurchase
        get() = throw Error("You cannot read from this object.")
        set(newValue) {
            // Unlike vendorProduct, this also overwrites the quantity of the first product with
            // the vendor's value.
            billingPlanType = newValue.productType.plan
            if (paymentProducts.firstOrNull() != null) {
                paymentProducts.first().productId = newValue.productId
                paymentProducts.first().quantity = newValue.quantity
                paymentProducts.first().productType = newValue.productType
            } else {
                addPaymentProduct(
                    NUIPaymentProduct(
                        productId = newValue.productId,
                        quantity = newValue.quantity,
                        productType = newValue.productType
                    )
                )
            }
            purchaseData = newValue.purchaseData
            vendorToken = newValue.vendorToken
            // originalId is set only for subscriptions; for other purchases any earlier value
            // stays.
            if (newValue is NUIVendorSubscription) {
                originalId = newValue.originalId
            }
        }

    private val _stampPayload: StampPayload = StampPayload()
    internal val stampPayload: String
        get() = _stampPayload.base64EncodeStr

    /**
     * Seeded with the initial status, so the history lists that status before any change appended
     * by the observer.
     */
    private val _statusHistories = mutableListOf(_status.rawValue)

    override fun toString(): String =
        """
        |${NUIStoreMutableTransaction::class.simpleName} {
        |    error : $error,
        |    stampId : $stampId,
        |    stampToken : $stampToken,
        |    status : $status,
        |    paymentProducts : $paymentProducts,
        |    billingPlanType : $billingPlanType,
        |    quantityDialogFlag : $quantityDialogFlag,
        |    userId : $userId,
        |    purchaseData : $purchaseData,
        |    originalId : $originalId,
        |    vendorToken : $vendorToken,
        |    stampPayload : $_stampPayload,
        |    statusHistories : $_statusHistories
        |}
        """.trimMargin()

    private data class StampPayload(var characterId: String? = null, var priceAmountMicros: Long? = null, var currencyCode: String? = null) {
        val base64EncodeStr: String
            get() = this.toJson.base64EncodeStr()

        // Omits null fields, so a payload with nothing set encodes an empty JSON object.
        private val toJson: JSONObject
            get() {
                val json = JSONObject()
                characterId?.let {
                    json.put("character_id", it)
                }
                priceAmountMicros?.let {
                    // The price is stored as a string of micros; for example, 1990000 becomes
                    // "price":"1990000".
                    json.put("price", it.toString())
                }
                currencyCode?.let {
                    json.put("currency", it)
                }
                return json
            }
    }
}
