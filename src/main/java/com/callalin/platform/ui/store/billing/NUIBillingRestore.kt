package com.callalin.platform.ui.store.billing

import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.restore.NUICommonRestoreHelper
import com.callalin.platform.ui.store.billing.restore.NUIPurchaseRestoreHelper
import com.callalin.platform.ui.store.billing.restore.NUISubscriptionRestoreHelper
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

/**
 * Restores the user's unfinished orders: first the purchases, then the subscriptions.
 *
 * Purchases: the vendor's owned purchases become transactions that run their restore states, then
 * the stamps the server still holds for the user are delivered. Subscriptions: the vendor's
 * subscriptions become transactions, those already linked at the stamp server skip the link, and
 * the rest run their restore states. Only the user's completed orders are returned.
 */
internal class NUIBillingRestore(private val params: NUIRestoreParams) {
    suspend fun restoreAll(): List<NUIStoreMutableTransaction> {
        return restorePurchases() + restoreSubscriptions()
    }

    private suspend fun restorePurchases(): List<NUIStoreMutableTransaction> {
        val helper = NUIPurchaseRestoreHelper(params)
        NUICommonRestoreHelper().resolveTransactions(helper.createTransactions().toMutableList())
        val delivered = helper.delivery()
        NUIStoreLog.dd("[restore] purchases delivered:${delivered.size}")
        return helper.deliveryCompletion(delivered.toMutableList())
    }

    private suspend fun restoreSubscriptions(): List<NUIStoreMutableTransaction> {
        val helper = NUISubscriptionRestoreHelper(params)
        val transactions = helper.createTransactions()
        helper.skipSubscriptionLinkWhenActivated(transactions)
        NUICommonRestoreHelper().resolveTransactions(transactions.toMutableList())
        return helper.deliveryCompletion(transactions)
    }
}
