// Stand-in for ONE store IAP's PurchaseClient (com.gaa.sdk.iap, ONE store IAP 21.01.00): only what the SDK calls.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The client of the ONE store stand-in ({@link StandInOneStore}): it connects at once, knows the products of the
 * stand-in's catalogue and shows no payment screen; what the user does there is the stand-in's
 * {@link StandInOneStore.PaymentScreen} (by default the user does not pay). Answers come on the main thread.
 */
public class PurchaseClient {

    public @interface ResponseCode {
        int RESULT_OK = 0;
        int RESULT_USER_CANCELED = 1;
        int RESULT_SERVICE_UNAVAILABLE = 2;
        int RESULT_BILLING_UNAVAILABLE = 3;
        int RESULT_ITEM_UNAVAILABLE = 4;
        int RESULT_DEVELOPER_ERROR = 5;
        int RESULT_ERROR = 6;
        int RESULT_ITEM_ALREADY_OWNED = 7;
        int RESULT_ITEM_NOT_OWNED = 8;
        int RESULT_FAIL = 9;
        int RESULT_NEED_LOGIN = 10;
        int RESULT_NEED_UPDATE = 11;
        int RESULT_SECURITY_ERROR = 12;
        int RESULT_BLOCKED_APP = 13;
        int RESULT_NOT_SUPPORT_SANDBOX = 14;
        int ERROR_DATA_PARSING = 1001;
        int ERROR_SIGNATURE_VERIFICATION = 1002;
        int ERROR_ILLEGAL_ARGUMENT = 1003;
        int ERROR_UNDEFINED_CODE = 1004;
        int ERROR_SIGNATURE_NOT_VALIDATION = 1005;
        int ERROR_UPDATE_OR_INSTALL = 1006;
        int ERROR_SERVICE_DISCONNECTED = 1007;
        int ERROR_FEATURE_NOT_SUPPORTED = 1008;
        int ERROR_SERVICE_TIMEOUT = 1009;
        int ERROR_CLIENT_NOT_ENABLED = 1010;
        int RESULT_EMERGENCY_ERROR = 99999;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public PurchaseClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new PurchaseClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private PurchaseClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(PurchaseClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        main.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onSetupFinished(ok());
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        StandInOneStore.Answer answer = StandInOneStore.pay(activity, params);
        main.post(() -> listener.onPurchasesUpdated(answer.result, answer.purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeListener consumeListener) {
        boolean consumed = StandInOneStore.consume(params.purchaseData.getPurchaseToken());
        IapResult result = consumed ? ok() : new IapResult(ResponseCode.RESULT_ITEM_NOT_OWNED, "not owned");
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseData));
    }

    public void getStoreInfoAsync(StoreInfoListener storeInfoListener) {
        main.post(() -> storeInfoListener.onStoreInfoResponse(ok(), StandInOneStore.storeCode()));
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, ProductDetailsListener detailsListener) {
        List<ProductDetail> found = new ArrayList<>();
        for (String productId : params.productIdList) {
            ProductDetail detail = StandInOneStore.product(productId);
            if (detail != null) found.add(detail);
        }
        main.post(() -> detailsListener.onProductDetailsResponse(ok(), found));
    }

    public void queryPurchasesAsync(String productType, QueryPurchasesListener purchasesListener) {
        List<PurchaseData> owned = StandInOneStore.owned();
        main.post(() -> purchasesListener.onPurchasesResponse(ok(), owned));
    }

    private static IapResult ok() {
        return new IapResult(ResponseCode.RESULT_OK, "");
    }
}
