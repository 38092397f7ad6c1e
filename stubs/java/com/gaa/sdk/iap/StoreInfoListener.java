// Stand-in for ONE store IAP's StoreInfoListener (com.gaa.sdk.iap, ONE store IAP 21.01.00).
package com.gaa.sdk.iap;

public interface StoreInfoListener {
    void onStoreInfoResponse(IapResult iapResult, String storeCode);
}
