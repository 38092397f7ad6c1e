// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient:billing 6.1.0).
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
