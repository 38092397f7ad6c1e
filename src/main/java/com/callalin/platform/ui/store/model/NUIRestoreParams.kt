package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64EncodeStr
import org.json.JSONObject

/**
 * Params for restoring purchases.
 */
data class NUIRestoreParams private constructor(
    val userId: String,

    /**
     * System type. @see [NUIStoreSystemType]
     */
    val systemType: NUIStoreSystemType
) {
    /**
     * Character ID associated with product.
     */
    var characterId: String? = null
        private set

    /**
     * Whether to show a progress indicator.
     */
    var showProgressIndicator: Boolean = false
        private set

    /**
     * Extra information from the client, as a Base64-encoded JSON string.
     */
    var meta: String = JSONObject().base64EncodeStr()
        private set

    /**
     * Service payload from the client, as a Base64-encoded JSON string.
     */
    var servicePayload: String = JSONObject().base64EncodeStr()
        private set

    /**
     * Use [NUIRestoreParams.Builder] to create [NUIRestoreParams].
     */
    class Builder(
        private val userId: String,
        private val systemType: NUIStoreSystemType?,
        private val characterId: String? = null,
        private val meta: JSONObject? = null,
        private val servicePayload: JSONObject? = null,
        private val showProgressIndicator: Boolean = false
    ) {
        /**
         * Build [NUIRestoreParams].
         */
        fun build(): NUIRestoreParams {
            // A null system type falls back to Universal. The setters are private, so this builder
            // is the only place the optional fields are filled in after construction.
            return NUIRestoreParams(userId, systemType ?: NUIStoreSystemType.Universal).also { params ->
                params.characterId = characterId
                // A null meta or service payload is encoded as an empty JSON object, so neither
                // field is ever an empty string.
                params.meta = (meta ?: JSONObject()).base64EncodeStr()
                params.servicePayload = (servicePayload ?: JSONObject()).base64EncodeStr()
                params.showProgressIndicator = showProgressIndicator
            }
        }
    }
}
