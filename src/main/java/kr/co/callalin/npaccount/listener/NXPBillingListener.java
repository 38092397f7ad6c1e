package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;

/**
 * Receives the result of a payment, restore or finish, with its transactions.
 */
public interface NXPBillingListener {
    void onResult(NXToyBillingResult result);
}
