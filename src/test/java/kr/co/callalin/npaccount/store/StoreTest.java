package kr.co.callalin.npaccount.store;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.callalin.platform.ui.store.NUIBillingErrorCodeConstants;
import com.callalin.platform.ui.store.NUIStoreErrorCodeConstants;
import com.callalin.platform.ui.store.NUIVendorErrorCodeConstants;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import example.ExampleHost;
import example.StoreJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.listener.NXPBillingListener;
import kr.co.callalin.npaccount.listener.NXPCheckPurchasableItemListener;
import kr.co.callalin.npaccount.listener.NXPRequestProductsListener;
import standin.StorePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's jobs as the game runs them through NPAccount, on the Play Billing stand-in and the stamp server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    /** The user at the payment sheet pays: Play answers OK with a purchase of the product, as it would. */
    private static final StandInPlayStore.PaymentSheet USER_PAYS = (activity, params) -> {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", activity.getPackageName())
                    .put("productIds", new JSONArray().put(params.getProductDetails().getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + UUID.randomUUID())
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                    .put("obfuscatedProfileId", params.getObfuscatedProfileId());
            return new StandInPlayStore.Answer(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(new Purchase(json.toString(), "signature")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    };

    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        StoreJobs.openStore(host);
    }

    @After
    public void tearDown() {
        StandInPlayStore.reset();
        host.stop();
    }

    /** ExampleHost.await for calls that wait on the main thread's clock (the delivery polling): the clock moves on. */
    private static <T> T awaitAsTimeGoesBy(Consumer<Consumer<T>> call) {
        AtomicReference<T> answer = new AtomicReference<>();
        call.accept(answer::set);
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (answer.get() == null) throw new IllegalStateException("no answer within 20 s");
        return answer.get();
    }

    private NXToyRequestProductsResult requestProducts(String... ids) {
        return ExampleHost.await(done -> NPAccount.getInstance().requestProducts(Arrays.asList(ids), (NXPRequestProductsListener) done::accept));
    }

    private NXToyBillingResult pay(String... in) {
        return ExampleHost.await(done -> StoreJobs.pay(in, (NXPBillingListener) done::accept));
    }

    private NXToyBillingResult restore() {
        return ExampleHost.await(done -> NPAccount.getInstance().restore(null, false, (NXPBillingListener) done::accept));
    }

    @Test
    public void productsComeBackWithPricesAndUnknownIdsInvalid() {
        NXToyRequestProductsResult result = requestProducts("gem500", "nope");

        assertEquals(0, result.errorCode);
        assertEquals(2, result.result.products.size());
        assertEquals("gem500", result.result.products.get(0).productId);
        assertEquals(1, result.result.products.get(0).valid);
        assertEquals(5_500_000_000L, result.result.products.get(0).priceAmountMicros);
        assertEquals("₩5,500", result.result.products.get(0).localizedPrice);
        assertEquals("nope", result.result.products.get(1).productId);
        assertEquals(0, result.result.products.get(1).valid);

        NXToyRequestProductsResult blank = requestProducts(" ", "");
        assertEquals(NUIBillingErrorCodeConstants.ParameterInvalid.getRawValue(), blank.errorCode);
    }

    @Test
    public void unpaidPaymentEndsWithTheCancelAndNoDelivery() {
        NXToyBillingResult result = pay("gem100");

        assertEquals(NUIVendorErrorCodeConstants.PurchaseUserCancel.getRawValue(), result.errorCode);
        NXToyBillingTransaction transaction = result.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.Failed, transaction.state);
        assertEquals("", transaction.stampToken);
        StorePaths.Stamp stamp = host.server.store().stamps().get(0);
        assertEquals(transaction.stampId, stamp.stampId);
        assertEquals("", stamp.stampToken);
        assertTrue(host.server.received("/v1/purchase").isEmpty());
    }

    @Test
    public void paidPaymentEndsPaidWithTheStampTokenAndIsConsumed() {
        StandInPlayStore.setPaymentSheet(USER_PAYS);

        NXToyBillingResult result = pay("gem100");

        // delivery version 1: the game's server delivers and finishes, so the order ends paid, with the token
        assertEquals(0, result.errorCode);
        NXToyBillingTransaction transaction = result.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.State.PaymentCompleted, transaction.state);
        StorePaths.Stamp stamp = host.server.store().stamps().get(0);
        assertFalse(stamp.stampToken.isEmpty());
        assertEquals(stamp.stampToken, transaction.stampToken);
        assertEquals("gem100", transaction.products.get(0).productId);
        assertTrue(StandInPlayStore.owned().isEmpty());
    }

    @Test
    public void paidPaymentUnderDeliveryV2EndsWhenTheStampIsFinished() {
        host.server.store().setDeliveryV2(true);
        NPAccount.getInstance().disposeStore();
        NPAccount.getInstance().initializeIAP();
        StandInPlayStore.setPaymentSheet(USER_PAYS);

        NXToyBillingResult result = awaitAsTimeGoesBy(done -> StoreJobs.pay(new String[] {"gem100"}, (NXPBillingListener) done::accept));

        // the stamp server delivered; the answer tells of the delivery, with no transactions
        assertEquals(0, result.errorCode);
        assertTrue(result.result.billingTransactions.isEmpty());
        assertEquals(1, host.server.received("/v1/stamp/status").size());
        assertEquals(50, host.server.store().stamps().get(0).status);
    }

    @Test
    public void paidSubscriptionIsLinkedAtTheStampServer() {
        StandInPlayStore.setPaymentSheet(USER_PAYS);

        NXToyBillingResult result = pay("pass.monthly");

        assertEquals(0, result.errorCode);
        NXToyBillingTransaction transaction = result.result.billingTransactions.get(0);
        assertEquals(NXToyBillingTransaction.Type.Subscription, transaction.type);
        assertEquals(1, host.server.received("/v1/subscription/issue").size());
        assertEquals(1, host.server.received("/v1/subscription/link").size());
        assertTrue(host.server.received("/v1/issue").isEmpty());
    }

    @Test
    public void moreThanOneProductIsRefused() {
        NXToyBillingResult result = pay("gem100", "gem500");

        assertEquals(NUIStoreErrorCodeConstants.NotSupport.getRawValue(), result.errorCode);
        assertTrue(host.server.received("/v1/issue").isEmpty());
    }

    @Test
    public void restoreRedeliversWhatWasPaidAndNotFinished() {
        NXToyBillingResult none = restore();
        assertEquals(0, none.errorCode);
        assertTrue(none.result.billingTransactions.isEmpty());

        StandInPlayStore.setPaymentSheet(USER_PAYS);
        String stampToken = pay("gem100").result.billingTransactions.get(0).stampToken;

        NXToyBillingResult restored = restore();
        assertEquals(0, restored.errorCode);
        assertEquals(1, restored.result.billingTransactions.size());
        assertEquals(stampToken, restored.result.billingTransactions.get(0).stampToken);
    }

    @Test
    public void finishEndsTheStampAndCheckAnswersWhatTheServerAllows() {
        StandInPlayStore.setPaymentSheet(USER_PAYS);
        String stampToken = pay("gem100").result.billingTransactions.get(0).stampToken;

        NXToyBillingResult finished = ExampleHost.await(done -> NPAccount.getInstance().finishPayment(stampToken, (NXPBillingListener) done::accept));

        assertEquals(0, finished.errorCode);
        assertEquals(NXToyBillingTransaction.State.Finished, finished.result.billingTransactions.get(0).state);
        assertTrue(restore().result.billingTransactions.isEmpty());

        NXToyBillingCheckPurchasableItemResult gem = ExampleHost.await(done ->
                NPAccount.getInstance().checkPurchasableItem("gem100", (NXPCheckPurchasableItemListener) done::accept));
        NXToyBillingCheckPurchasableItemResult pass = ExampleHost.await(done ->
                NPAccount.getInstance().checkPurchasableItem("pass.monthly", (NXPCheckPurchasableItemListener) done::accept));
        assertTrue(gem.result.item.isPurchasable);
        assertFalse(pass.result.item.isPurchasable);
    }
}
