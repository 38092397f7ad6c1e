// Stand-in for Google Play Billing's BillingConfigResponseListener (com.android.billingclient:billing 6.1.0).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
