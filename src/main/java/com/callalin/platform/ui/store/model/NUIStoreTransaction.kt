package com.callalin.platform.ui.store.model

import com.callalin.platform.ui.store.NUIStoreError

/**
 * A read-only snapshot of an order, made by NUIStoreMutableTransaction.get(). servicePayload is
 * the decoded service payload text.
 */
data class NUIStoreTransaction(
    val status: NUIStoreTransactionStatus,
    val products: List<NUIPaymentProduct>,
    val type: NUIBillingPlan = NUIBillingPlan.Purchase,
    val stampId: String = "",
    val stampToken: String = "",
    val servicePayload: String = "",
    val error: NUIStoreError? = null
)
