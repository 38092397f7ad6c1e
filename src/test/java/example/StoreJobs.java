package example;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInPlayStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static org.robolectric.Shadows.shadowOf;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2;
import kr.co.callalin.npaccount.billing.NXPPaymentProduct;
import kr.co.callalin.npaccount.listener.NXPBillingListener;
import kr.co.callalin.npaccount.listener.NXPCheckPurchasableItemListener;
import kr.co.callalin.npaccount.listener.NXPRequestProductsListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;

/**
 * Store jobs of the example game. The game's catalogue: two packs of gems and a monthly pass, known to the Play Store
 * stand-in and registered at the stamp server stand-in. Nobody pays in the example: a payment ends as the user not
 * paying.
 */
public final class StoreJobs {
    private StoreJobs() {
    }

    static void register(Map<String, BiFunction<ExampleHost, String[], Object>> jobs) {
        // input: product ids
        jobs.put("store-products", (host, in) -> {
            openStore(host);
            return ExampleHost.<Object>await(done -> NPAccount.getInstance().requestProducts(Arrays.asList(in),
                    (NXPRequestProductsListener) done::accept));
        });
        // input: product id [quantity]; more than one id: NXPPaymentInfoV2 with each
        jobs.put("store-pay", (host, in) -> {
            openStore(host);
            return ExampleHost.<Object>await(done -> pay(in, (NXPBillingListener) done::accept));
        });
        jobs.put("store-restore", (host, in) -> {
            openStore(host);
            return ExampleHost.<Object>await(done -> NPAccount.getInstance().restore(null, false, (NXPBillingListener) done::accept));
        });
        // input: item code
        jobs.put("store-check", (host, in) -> {
            openStore(host);
            return ExampleHost.<Object>await(done -> NPAccount.getInstance().checkPurchasableItem(in.length > 0 ? in[0] : "",
                    (NXPCheckPurchasableItemListener) done::accept));
        });
        // the Play pages the game can open: input: a subscription's product id (none: all subscriptions)
        jobs.put("store-pages", (host, in) -> {
            openStore(host);
            NPAccount.getInstance().openSubscriptionManagement(in.length > 0 ? in[0] : null);
            NPAccount.getInstance().openPaymentMethodsManagement();
            List<String> opened = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
                opened.add(0, intent.getAction() + " " + intent.getDataString());
            }
            return opened;
        });
        // the Play In-App Review flow (answers when it has been asked for)
        jobs.put("store-review", (host, in) -> {
            openStore(host);
            NPAccount.getInstance().requestStoreReview();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<String> opened = new ArrayList<>();
            for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null; ) opened.add(0, String.valueOf(intent));
            return "review requested; activities started: " + opened;
        });
        // input: stamp token
        jobs.put("store-finish", (host, in) -> {
            openStore(host);
            return ExampleHost.<Object>await(done -> NPAccount.getInstance().finishPayment(in.length > 0 ? in[0] : "",
                    (NXPBillingListener) done::accept));
        });
    }

    /** Starts the SDK, signs in as a guest and opens the store with the example's catalogue. */
    public static void openStore(ExampleHost host) {
        ExampleHost.<Object>await(done -> NPAccount.getInstance().enterToy((NXPToyInitializeListener) done::accept));
        host.signIn();
        StandInPlayStore.reset();
        StandInPlayStore.addProduct(new ProductDetails("gem100", BillingClient.ProductType.INAPP, "100 gems",
                "A pouch of 100 gems", 1_200_000_000L, "KRW"));
        StandInPlayStore.addProduct(new ProductDetails("gem500", BillingClient.ProductType.INAPP, "500 gems",
                "A chest of 500 gems", 5_500_000_000L, "KRW"));
        StandInPlayStore.addProduct(new ProductDetails("pass.monthly", BillingClient.ProductType.SUBS, "Monthly pass",
                "A daily gift for a month", 0L, "KRW"));
        host.server.store().addProduct("gps", "gem100", 10, false);
        host.server.store().addProduct("gps", "gem500", 10, false);
        host.server.store().addProduct("gps", "pass.monthly", 1, false);
        host.server.store().addPurchasableItem("gem100");
        NPAccount.getInstance().disposeStore();
        NPAccount.getInstance().initializeIAP();
    }

    /** One id (with an optional quantity): NXPPaymentInfo; more ids: NXPPaymentInfoV2 naming each. */
    public static void pay(String[] in, NXPBillingListener listener) {
        if (in.length >= 2 && !in[1].matches("\\d+")) {
            List<NXPPaymentProduct> products = new ArrayList<>();
            for (String id : in) products.add(new NXPPaymentProduct(id, 1));
            NPAccount.getInstance().requestPaymentV2(new NXPPaymentInfoV2(products), listener);
            return;
        }
        NXPPaymentInfo info = new NXPPaymentInfo(in.length > 0 ? in[0] : "");
        if (in.length > 1) info.setQuantity(Integer.parseInt(in[1]));
        NPAccount.getInstance().requestPayment(info, listener);
    }
}
