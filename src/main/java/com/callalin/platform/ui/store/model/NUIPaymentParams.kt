/*
 * Holds the parameters of a payment request. Outside code can only build it through Builder,
 * because the constructor and all setters are private. Builder fills the defaults: a missing
 * system type becomes Universal, and a missing meta or service payload becomes an empty JSONObject
 * encoded with base64EncodeStr. Every other optional field is copied as given.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/**
 * Only userId, products and systemType are constructor properties, so equals, hashCode and copy
 * ignore the extras set in the body.
 */
data class NUIPaymentParams private constructor(
    val userId: String,
    val products: List<NUIPaymentProduct>,
    val systemType: NUIStoreSystemType
) {
    var characterId: String? = null
        private set
    var presentFlag: String? = null
        private set
    var presentMeta: String? = null
        private set
    var inflowPath: String? = null
        private set
    var cartId: String? = null
        private set
    /**
     * Meta is stored as the string returned by base64EncodeStr, not as a JSONObject, and is never
     * null.
     */
    var meta: String = JSONObject().base64EncodeStr()
        private set

    var servicePayload: String = JSONObject().base64EncodeStr()
        private set

    /**
     * The flag is true unless the builder is given false.
     */
    var quantityDialogFlag: Boolean = true
        private set

    class Builder(
        private val userId: String,
        private val products: List<NUIPaymentProduct>,
        private val systemType: NUIStoreSystemType?,
        private val characterId: String? = null,
        private val meta: JSONObject? = null,
        private val servicePayload: JSONObject? = null,
        private val presentFlag: String? = null,
        private val presentMeta: String? = null,
        private val quantityDialogFlag: Boolean = true,
        private val inflowPath: String? = null,
        private val cartId: String? = null
    ) {
        fun build(): NUIPaymentParams {
            return NUIPaymentParams(
                userId,
                products,
                systemType ?: NUIStoreSystemType.Universal
            ).also { params ->
                params.characterId = characterId
                // A null meta or service payload is replaced by an empty JSONObject before
                // encoding, so both fields always hold an encoded value.
                params.meta = (meta ?: JSONObject()).base64EncodeStr()
                params.servicePayload = (servicePayload ?: JSONObject()).base64EncodeStr()
                params.presentFlag = presentFlag
                params.presentMeta = presentMeta
                params.quantityDialogFlag = quantityDialogFlag
                params.inflowPath = inflowPath
                params.cartId = cartId
            }
        }
    }
}
