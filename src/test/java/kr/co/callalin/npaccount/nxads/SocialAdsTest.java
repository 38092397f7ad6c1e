package kr.co.callalin.npaccount.nxads;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInPlayStore;
import com.callalin.platform.nxads.NXAdsWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import example.ExampleHost;
import example.StoreJobs;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.listener.NXPBillingListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Ad attribution (NXPNXAds) as the example game runs it, with the ads wrapper the example game bundles. */
@RunWith(RobolectricTestRunner.class)
public class SocialAdsTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        StandInPlayStore.reset();
        host.stop();
    }

    @Test
    public void userIdAndEventReachTheWrapperAndAnUnpaidPaymentIsNotTracked() {
        StoreJobs.openStore(host);
        NXAdsWrapper.takeCalls();
        NXPNXAds.setUserId("player-7");
        NXPNXAds.trackingAdsEvent(host.activity, NXPNXAds.NXADS_EVENT_NAME_NPSN_COMPLETE);
        NXToyBillingResult unpaid = ExampleHost.await(done -> StoreJobs.pay(new String[] {"gem100"}, (NXPBillingListener) done::accept));
        NXPNXAds.trackingAdsPurchase(host.activity, unpaid);

        assertNotEquals(0, unpaid.errorCode);
        assertEquals(Arrays.asList("setUserID player-7", "trackingEvent NPSN_COMPLETE"), NXAdsWrapper.takeCalls());
    }

    @Test
    public void blankInputIsNotSentAndAPaidPurchaseIsTrackedWithTheStorePrice() {
        StoreJobs.openStore(host);
        NXAdsWrapper.takeCalls();
        NXPNXAds.setUserId("");
        NXPNXAds.trackingAdsEvent(host.activity, "");
        NXPNXAds.trackingAdsEvent(null, NXPNXAds.NXADS_EVENT_NAME_NPSN_COMPLETE);
        assertEquals(Collections.emptyList(), NXAdsWrapper.takeCalls());

        StandInPlayStore.setPaymentSheet((activity, params) -> {
            try {
                JSONObject json = new JSONObject().put("orderId", "GPA.1").put("packageName", activity.getPackageName())
                        .put("productIds", new JSONArray().put(params.getProductDetails().getProductId()))
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("purchaseToken", "token-1").put("quantity", 1).put("acknowledged", false)
                        .put("obfuscatedAccountId", params.getObfuscatedAccountId())
                        .put("obfuscatedProfileId", params.getObfuscatedProfileId());
                return new StandInPlayStore.Answer(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                        Collections.singletonList(new Purchase(json.toString(), "signature")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        NXToyBillingResult paid = ExampleHost.await(done -> StoreJobs.pay(new String[] {"gem100"}, (NXPBillingListener) done::accept));
        assertEquals(0, paid.errorCode);

        NXPNXAds.trackingAdsPurchase(host.activity, paid);
        List<String> calls = new ArrayList<>(NXAdsWrapper.takeCalls());
        // the price comes from the store's product request, on a worker thread
        calls.addAll(ExampleHost.<List<String>>await(done -> {
            new Thread(() -> {
                for (int i = 0; i < 1000; i++) {
                    List<String> more = NXAdsWrapper.takeCalls();
                    if (!more.isEmpty()) {
                        done.accept(more);
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }).start();
        }));
        assertEquals(Arrays.asList("trackingEvent 1ST_PURCHASE",
                "trackingPurchase gem100 1200.0 KRW " + paid.result.billingTransactions.get(0).stampId), calls);
    }
}
