// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 6.1.0): only what the SDK calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The client of the Play Store stand-in ({@link StandInPlayStore}): it connects at once, knows the products of the
 * stand-in's catalogue and shows no payment sheet; what the user does at the sheet is the stand-in's
 * {@link StandInPlayStore.PaymentSheet} (by default the user does not pay). Answers come on the main thread, as the
 * library gives them.
 */
public class BillingClient {

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @Deprecated
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        main.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            StandInPlayStore.connected(this, true);
            stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
        StandInPlayStore.connected(this, false);
    }

    void purchasesUpdatedOutsideApp(List<Purchase> purchases) {
        main.post(() -> listener.onPurchasesUpdated(BillingResult.of(BillingResponseCode.OK, ""), purchases));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        return BillingResult.of(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        main.post(() -> configListener.onBillingConfigResponse(BillingResult.of(BillingResponseCode.OK, ""),
                new BillingConfig(StandInPlayStore.countryCode())));
    }

    /** Shows the payment sheet: the stand-in's sheet decides; its answer reaches the listener of the client. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        StandInPlayStore.Answer answer = StandInPlayStore.pay(activity, params);
        main.post(() -> listener.onPurchasesUpdated(answer.result, answer.purchases));
        return BillingResult.of(BillingResponseCode.OK, "");
    }

    ProductDetailsResult productDetails(QueryProductDetailsParams params) {
        if (!isReady()) return new ProductDetailsResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = StandInPlayStore.product(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) found.add(details);
        }
        return new ProductDetailsResult(BillingResult.of(BillingResponseCode.OK, ""), found);
    }

    PurchasesResult purchases(QueryPurchasesParams params) {
        if (!isReady()) return new PurchasesResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, ""), new ArrayList<>());
        return new PurchasesResult(BillingResult.of(BillingResponseCode.OK, ""), StandInPlayStore.owned(params.productType));
    }

    ConsumeResult consume(ConsumeParams params) {
        if (!isReady()) return new ConsumeResult(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        boolean consumed = StandInPlayStore.consume(params.purchaseToken);
        return new ConsumeResult(BillingResult.of(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""),
                params.purchaseToken);
    }

    BillingResult acknowledge(AcknowledgePurchaseParams params) {
        if (!isReady()) return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED, "");
        return BillingResult.of(StandInPlayStore.acknowledge(params.purchaseToken) ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED, "");
    }
}
