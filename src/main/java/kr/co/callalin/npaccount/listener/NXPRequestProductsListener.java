package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;

/**
 * Receives the result of the products the store knows (NPAccount.requestProducts).
 */
public interface NXPRequestProductsListener {
    void onResult(NXToyRequestProductsResult result);
}
