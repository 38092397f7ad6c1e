// Stand-in for the Play Store app behind Google Play Billing: its catalogue, the user's purchases and the payment sheet.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the Play Store would hold for this app: the catalogue of products it is given, the purchases the user owns,
 * and the payment sheet. Nobody pays here: the sheet ends as the user not paying (USER_CANCELED) unless a test
 * installs a sheet of its own.
 */
public final class StandInPlayStore {

    /** What the payment sheet ends with: the result and the purchases it made (null when none). */
    public static final class Answer {
        final BillingResult result;
        final List<Purchase> purchases;

        public Answer(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }
    }

    /** The user at the payment sheet. */
    public interface PaymentSheet {
        Answer pay(Activity activity, BillingFlowParams params);
    }

    public static final PaymentSheet USER_DOES_NOT_PAY = (activity, params) ->
            new Answer(BillingResult.of(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled."), null);

    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<BillingClient> connected = new ArrayList<>();
    private static PaymentSheet sheet = USER_DOES_NOT_PAY;
    private static String countryCode = "KR";

    private StandInPlayStore() {
    }

    public static synchronized void addProduct(ProductDetails product) {
        catalogue.put(product.getProductId(), product);
    }

    public static synchronized void setPaymentSheet(PaymentSheet paymentSheet) {
        sheet = paymentSheet == null ? USER_DOES_NOT_PAY : paymentSheet;
    }

    public static synchronized void setCountryCode(String code) {
        countryCode = code;
    }

    /** Empties the catalogue and the purchases, and puts back the sheet where nobody pays. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        sheet = USER_DOES_NOT_PAY;
    }

    /**
     * Purchases the user made in the Play Store app itself (a promotion code, points): the app's connected clients
     * hear of them with no payment flow of theirs running.
     */
    public static void purchaseOutsideApp(List<Purchase> purchases) {
        List<BillingClient> clients;
        synchronized (StandInPlayStore.class) {
            owned.addAll(purchases);
            clients = new ArrayList<>(connected);
        }
        for (BillingClient client : clients) client.purchasesUpdatedOutsideApp(purchases);
    }

    static synchronized void connected(BillingClient client, boolean isConnected) {
        if (isConnected) connected.add(client);
        else connected.remove(client);
    }

    /** The purchases the user owns and has not consumed. */
    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    static synchronized String countryCode() {
        return countryCode;
    }

    static synchronized ProductDetails product(String productId) {
        return catalogue.get(productId);
    }

    static Answer pay(Activity activity, BillingFlowParams params) {
        PaymentSheet current;
        synchronized (StandInPlayStore.class) {
            current = sheet;
        }
        Answer answer = current.pay(activity, params);
        if (answer.result.getResponseCode() == BillingClient.BillingResponseCode.OK && answer.purchases != null) {
            synchronized (StandInPlayStore.class) {
                owned.addAll(answer.purchases);
            }
        }
        return answer;
    }

    static synchronized List<Purchase> owned(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails product = purchase.getProducts().isEmpty() ? null : catalogue.get(purchase.getProducts().get(0));
            String type = product == null ? BillingClient.ProductType.INAPP : product.getProductType();
            if (type.equals(productType)) list.add(purchase);
        }
        return list;
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return true;
            }
        }
        return false;
    }
}
