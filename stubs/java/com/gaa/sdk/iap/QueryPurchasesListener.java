// Stand-in for ONE store IAP's QueryPurchasesListener (com.gaa.sdk.iap, ONE store IAP 21.01.00).
package com.gaa.sdk.iap;

public interface QueryPurchasesListener {
    void onPurchasesResponse(IapResult iapResult, java.util.List<PurchaseData> purchaseDataList);
}
