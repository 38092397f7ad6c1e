// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient:billing 6.1.0).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
