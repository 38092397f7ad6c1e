// Stand-in for ONE store IAP's ProductDetailsListener (com.gaa.sdk.iap, ONE store IAP 21.01.00).
package com.gaa.sdk.iap;

public interface ProductDetailsListener {
    void onProductDetailsResponse(IapResult iapResult, java.util.List<ProductDetail> productDetailList);
}
