// Stand-in for Samsung IAP's IapHelper (Samsung IAP 6.1.0.004): only what the SDK calls.
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;

/**
 * The helper of the Galaxy Store stand-in ({@link StandInGalaxyStore}): it knows the products of the stand-in's
 * catalogue and shows no payment screen; what the user does there is the stand-in's
 * {@link StandInGalaxyStore.PaymentScreen} (by default the user does not pay). Answers come on the main thread.
 */
public class IapHelper {
    public static final int IAP_ERROR_NONE = HelperDefine.IAP_ERROR_NONE;

    private static IapHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private IapHelper() {
    }

    public static synchronized IapHelper getInstance(Context context) {
        if (instance == null) instance = new IapHelper();
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    /** productIds: the ids joined by commas ("" for all). */
    public boolean getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> found = StandInGalaxyStore.products(productIds);
        main.post(() -> listener.onGetProducts(none(), found));
        return true;
    }

    /** productType: "item", "subscription" or "all". */
    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        ArrayList<OwnedProductVo> owned = StandInGalaxyStore.owned();
        main.post(() -> listener.onGetOwnedProducts(none(), owned));
        return true;
    }

    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        StandInGalaxyStore.Answer answer = StandInGalaxyStore.pay(itemId, passThroughParam);
        main.post(() -> listener.onPayment(answer.error, answer.purchase));
        return true;
    }

    /** purchaseIds: the ids joined by commas. */
    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String purchaseId : purchaseIds.split(",")) {
            if (StandInGalaxyStore.consume(purchaseId.trim())) consumed.add(new ConsumeVo(purchaseId.trim()));
        }
        main.post(() -> listener.onConsumePurchasedItems(none(), consumed));
        return true;
    }

    public void dispose() {
    }

    private static ErrorVo none() {
        return new ErrorVo(IAP_ERROR_NONE, "");
    }
}
