package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;

/**
 * Receives the result of whether an item may be bought (NPAccount.checkPurchasableItem).
 */
public interface NXPCheckPurchasableItemListener {
    void onResult(NXToyBillingCheckPurchasableItemResult result);
}
