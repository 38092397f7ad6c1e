/*
 * Defines operation log categories, each reporting its own constant name as sub.
 */
package com.callalin.core_ktx.core.log.model

enum class Operate : NXPLogCategory {
    CUSTOMER_CENTER,
    FAQ,
    NOTICE,
    BATCH_NOTICE,
    BASE_PLATE,
    USER_CONSENT_POPUP;

    override val sub = name
}
