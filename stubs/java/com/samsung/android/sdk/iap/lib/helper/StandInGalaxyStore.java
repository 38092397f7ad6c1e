// Stand-in for the Galaxy Store app behind Samsung IAP: its catalogue, the user's purchases and the payment screen.
package com.samsung.android.sdk.iap.lib.helper;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What Galaxy Store would hold for this app: the catalogue it is given, the purchases the user owns and the payment
 * screen. Nobody pays here: the screen ends as the user not paying (IAP_PAYMENT_IS_CANCELED) unless a test installs
 * a screen of its own.
 */
public final class StandInGalaxyStore {

    /** What the payment screen ends with: an error, or the purchase (and what the user now owns of it). */
    public static final class Answer {
        final ErrorVo error;
        final PurchaseVo purchase;
        final OwnedProductVo owned;

        public Answer(ErrorVo error, PurchaseVo purchase, OwnedProductVo owned) {
            this.error = error;
            this.purchase = purchase;
            this.owned = owned;
        }
    }

    /** The user at the payment screen. */
    public interface PaymentScreen {
        Answer pay(ProductVo product, String passThroughParam);
    }

    public static final PaymentScreen USER_DOES_NOT_PAY = (product, passThroughParam) ->
            new Answer(new ErrorVo(HelperDefine.IAP_PAYMENT_IS_CANCELED, "Payment is canceled."), null, null);

    private static final Map<String, ProductVo> catalogue = new LinkedHashMap<>();
    private static final List<OwnedProductVo> owned = new ArrayList<>();
    private static PaymentScreen screen = USER_DOES_NOT_PAY;

    private StandInGalaxyStore() {
    }

    public static synchronized void addProduct(ProductVo product) {
        catalogue.put(product.getItemId(), product);
    }

    public static synchronized void setPaymentScreen(PaymentScreen paymentScreen) {
        screen = paymentScreen == null ? USER_DOES_NOT_PAY : paymentScreen;
    }

    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        screen = USER_DOES_NOT_PAY;
    }

    static synchronized ArrayList<ProductVo> products(String productIds) {
        if (productIds == null || productIds.trim().isEmpty()) return new ArrayList<>(catalogue.values());
        ArrayList<ProductVo> found = new ArrayList<>();
        for (String id : Arrays.asList(productIds.split(","))) {
            ProductVo product = catalogue.get(id.trim());
            if (product != null) found.add(product);
        }
        return found;
    }

    static synchronized ArrayList<OwnedProductVo> owned() {
        return new ArrayList<>(owned);
    }

    static Answer pay(String itemId, String passThroughParam) {
        ProductVo product;
        PaymentScreen current;
        synchronized (StandInGalaxyStore.class) {
            product = catalogue.get(itemId);
            current = screen;
        }
        if (product == null) {
            return new Answer(new ErrorVo(HelperDefine.IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "Product does not exist."), null, null);
        }
        Answer answer = current.pay(product, passThroughParam);
        if (answer.owned != null) {
            synchronized (StandInGalaxyStore.class) {
                owned.add(answer.owned);
            }
        }
        return answer;
    }

    static synchronized boolean consume(String purchaseId) {
        return owned.removeIf(product -> product.getPurchaseId().equals(purchaseId));
    }
}
