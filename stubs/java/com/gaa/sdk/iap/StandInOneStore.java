// Stand-in for the ONE store app behind its IAP library: its catalogue, the user's purchases and the payment screen.
package com.gaa.sdk.iap;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What ONE store would hold for this app: the catalogue it is given, the purchases the user owns and the payment
 * screen. Nobody pays here: the screen ends as the user not paying (RESULT_USER_CANCELED) unless a test installs a
 * screen of its own.
 */
public final class StandInOneStore {

    /** What the payment screen ends with: the result and the purchases it made (null when none). */
    public static final class Answer {
        final IapResult result;
        final List<PurchaseData> purchases;

        public Answer(IapResult result, List<PurchaseData> purchases) {
            this.result = result;
            this.purchases = purchases;
        }
    }

    /** The user at the payment screen. */
    public interface PaymentScreen {
        Answer pay(Activity activity, PurchaseFlowParams params);
    }

    public static final PaymentScreen USER_DOES_NOT_PAY = (activity, params) ->
            new Answer(new IapResult(PurchaseClient.ResponseCode.RESULT_USER_CANCELED, "User canceled."), null);

    private static final Map<String, ProductDetail> catalogue = new LinkedHashMap<>();
    private static final List<PurchaseData> owned = new ArrayList<>();
    private static PaymentScreen screen = USER_DOES_NOT_PAY;
    private static String storeCode = "MKT_ONE";

    private StandInOneStore() {
    }

    public static synchronized void addProduct(ProductDetail product) {
        catalogue.put(product.getProductId(), product);
    }

    public static synchronized void setPaymentScreen(PaymentScreen paymentScreen) {
        screen = paymentScreen == null ? USER_DOES_NOT_PAY : paymentScreen;
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        screen = USER_DOES_NOT_PAY;
    }

    static synchronized String storeCode() {
        return storeCode;
    }

    static synchronized ProductDetail product(String productId) {
        return catalogue.get(productId);
    }

    static synchronized List<PurchaseData> owned() {
        return new ArrayList<>(owned);
    }

    static Answer pay(Activity activity, PurchaseFlowParams params) {
        PaymentScreen current;
        synchronized (StandInOneStore.class) {
            current = screen;
        }
        Answer answer = current.pay(activity, params);
        if (answer.result.isSuccess() && answer.purchases != null) {
            synchronized (StandInOneStore.class) {
                owned.addAll(answer.purchases);
            }
        }
        return answer;
    }

    static synchronized boolean consume(String purchaseToken) {
        return owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
    }
}
