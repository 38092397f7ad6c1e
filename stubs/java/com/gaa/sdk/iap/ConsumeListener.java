// Stand-in for ONE store IAP's ConsumeListener (com.gaa.sdk.iap, ONE store IAP 21.01.00).
package com.gaa.sdk.iap;

public interface ConsumeListener {
    void onConsumeResponse(IapResult iapResult, PurchaseData purchaseData);
}
