/*
 * Builds the ordered lists of order states that NUIOrder.process runs, one for a new payment and
 * one for a restore. Payment lists depend on the first payment product's type. Restore lists
 * depend on the billing plan and then on the transaction status, so a restore skips steps the
 * status shows are already done. Every non-empty list ends with VendorConsumeState, and every
 * state in a list is built on the same transaction object.
 */
package com.callalin.platform.ui.store.billing.order

import android.app.Activity

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampDeliveryType
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampIssueType
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.order.state.IssueState
import com.callalin.platform.ui.store.billing.order.state.ProductInfoCheckState
import com.callalin.platform.ui.store.billing.order.state.PurchaseState
import com.callalin.platform.ui.store.billing.order.state.QuantityCheckState
import com.callalin.platform.ui.store.billing.order.state.SubscriptionIssueState
import com.callalin.platform.ui.store.billing.order.state.SubscriptionLinkState
import com.callalin.platform.ui.store.billing.order.state.VendorCheckState
import com.callalin.platform.ui.store.billing.order.state.VendorConsumeState
import com.callalin.platform.ui.store.billing.order.state.VendorPurchaseState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIBillingPlan
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

class NUIOrderStateFactory {
    companion object {

        /**
         * This is the restore for non-subscription plans. VendorPurchased goes straight to
         * delivery with the Restore type and then consume. Any other status runs the full series
         * of vendor check, issue, delivery and consume, with Restore types.
         */
        private fun getPurchaseList(transaction: NUIStoreMutableTransaction): List<NUIOrderState> {
            return when(transaction.status) {
                NUIStoreTransactionStatus.VendorPurchased -> {
                    listOf(PurchaseState(transaction, NXPStampDeliveryType.Restore), VendorConsumeState(transaction))
                }
                else -> {
                    listOf(VendorCheckState(transaction, true), IssueState(transaction, NXPStampIssueType.Restore), PurchaseState(transaction, NXPStampDeliveryType.Restore), VendorConsumeState(transaction))
                }
            }
        }
        /**
         * This is the restore for subscriptions. VendorPurchased skips the issue step and goes to
         * link, Purchased leaves only consume, and any other status runs the vendor check, issue,
         * link and consume again.
         */
        private fun getSubscriptionList(transaction: NUIStoreMutableTransaction): List<NUIOrderState> {
            return when(transaction.status) {
                NUIStoreTransactionStatus.VendorPurchased -> {
                    listOf(SubscriptionLinkState(transaction), VendorConsumeState(transaction))
                }
                NUIStoreTransactionStatus.Purchased -> {
                    listOf(VendorConsumeState(transaction))
                }
                else -> {
                    listOf(VendorCheckState(transaction, true), SubscriptionIssueState(transaction, NXPStampIssueType.Restore), SubscriptionLinkState(transaction), VendorConsumeState(transaction))
                }
            }
        }

        /**
         * Only the first payment product decides the list. With no payment products the list is
         * empty, which NUIOrder.process turns into an error.
         */
        fun getPaymentList(activity: Activity, transaction: NUIStoreMutableTransaction, viewDelegate: NUIStoreViewDelegate): List<NUIOrderState> {
            val item = transaction.paymentProducts.firstOrNull() ?: return listOf()
            return when(item.productType) {
                // Auto-renewable products use the subscription issue step with its default issue
                // type, then the vendor purchase, and link instead of delivery.
                NUIProductType.AutoRenewable -> listOf(SubscriptionIssueState(transaction), VendorPurchaseState(transaction, activity), SubscriptionLinkState(transaction), VendorConsumeState(transaction))
                // Non-consumable and non-renewable products skip the product info and quantity
                // checks.
                NUIProductType.NonConsumable, NUIProductType.NonRenewable -> listOf(IssueState(transaction, NXPStampIssueType.Normal), VendorPurchaseState(transaction, activity), PurchaseState(transaction, NXPStampDeliveryType.Normal), VendorConsumeState(transaction))
                else -> {
                    // Any other type, Unknown included, gets the product info and quantity checks
                    // first. The quantity check is the only state here that uses viewDelegate.
                    listOf(ProductInfoCheckState(transaction), QuantityCheckState(transaction, activity, viewDelegate), IssueState(transaction, NXPStampIssueType.Normal), VendorPurchaseState(transaction, activity), PurchaseState(transaction, NXPStampDeliveryType.Normal), VendorConsumeState(transaction))
                }
            }
        }

        /**
         * Any plan other than Subscription uses the purchase list.
         */
        fun getRestoreList(transaction: NUIStoreMutableTransaction): List<NUIOrderState> {
            return when(transaction.billingPlanType) {
                NUIBillingPlan.Subscription -> {
                    getSubscriptionList(transaction)
                }
                else -> {
                    getPurchaseList(transaction)
                }
            }
        }
    }
}
