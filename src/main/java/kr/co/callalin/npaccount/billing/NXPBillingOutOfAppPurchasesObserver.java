package kr.co.callalin.npaccount.billing;

/**
 * Told when purchases made outside the game (store promotions, points) are waiting; the game then
 * restores to receive them.
 */
public interface NXPBillingOutOfAppPurchasesObserver {
    void onPurchasesUpdated();
}
