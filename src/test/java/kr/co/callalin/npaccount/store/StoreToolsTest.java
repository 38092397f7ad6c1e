package kr.co.callalin.npaccount.store;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.android.billingclient.api.StandInPlayStore;
import com.callalin.platform.ui.store.NUIBillingErrorCodeConstants;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import example.ExampleHost;
import example.StoreJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.listener.NXPBillingListener;
import kr.co.callalin.npaccount.listener.NXPRequestProductsListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's other jobs through NPAccount: the debug step-through, the Play pages, out-of-app purchases, dispose. */
@RunWith(RobolectricTestRunner.class)
public class StoreToolsTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        StoreJobs.openStore(host);
    }

    @After
    public void tearDown() {
        NPAccount.getInstance().setStoreActivityForDebug(null);
        StandInPlayStore.reset();
        host.stop();
    }

    @Test
    public void debugStepThroughAsksBeforeEachStepAndNoStopsTheOrder() {
        NPAccount.getInstance().setStoreActivityForDebug(host.activity);
        AtomicReference<NXToyBillingResult> answer = new AtomicReference<>();
        List<String> asked = new ArrayList<>();

        StoreJobs.pay(new String[] {"gem100"}, answer::set);
        // the first two steps go on, the third is refused
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                asked.add(String.valueOf(shadowOf(dialog).getMessage()));
                dialog.getButton(asked.size() < 3 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            }
        }

        assertEquals(3, asked.size());
        assertEquals(NUIBillingErrorCodeConstants.InvalidTransactionState.getRawValue(), answer.get().errorCode);
        assertTrue(host.server.received("/v1/issue").isEmpty());
    }

    @Test
    public void subscriptionAndPaymentMethodPagesOpenInThePlayStore() {
        NPAccount.getInstance().openSubscriptionManagement("pass.monthly");
        NPAccount.getInstance().openPaymentMethodsManagement();

        // the most recent first
        Intent payment = shadowOf(host.activity).getNextStartedActivity();
        Intent subscription = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, subscription.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=pass.monthly&package="
                + host.activity.getPackageName(), subscription.getDataString());
        assertEquals("https://play.google.com/store/paymentmethods", payment.getDataString());
    }

    @Test
    public void purchaseOutsideTheGameTellsTheObserverWhenTheGameComesBack() throws Exception {
        ExampleHost.<NXToyRequestProductsResult>await(done -> NPAccount.getInstance().requestProducts(
                Collections.singletonList("gem100"), (NXPRequestProductsListener) done::accept));
        AtomicInteger told = new AtomicInteger();
        NPAccount.getInstance().setOutOfAppPurchaseObserver(told::incrementAndGet);

        followThisTestsApplication();
        // the user leaves for the Play Store app, redeems a promotion there and comes back
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(host.activity);
        JSONObject json = new JSONObject().put("orderId", "GPA.promo-1").put("productIds", new JSONArray().put("gem100"))
                .put("purchaseState", 0).put("purchaseToken", "token-promo-1").put("quantity", 1);
        StandInPlayStore.purchaseOutsideApp(Collections.singletonList(new Purchase(json.toString(), "signature")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, told.get());
        instrumentation.callActivityOnResume(host.activity);

        long end = System.currentTimeMillis() + 10000;
        while (told.get() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
        assertEquals(1, told.get());
    }

    /**
     * The SDK follows the process's activities through the Application it met first, for the process's life, while
     * Robolectric makes a new Application for each test: the SDK's process tracking is pointed at this test's, with
     * this test's game activity as the one resumed activity.
     */
    private void followThisTestsApplication() throws Exception {
        NXPProcessLifecycleCallbackManager manager = NXPProcessLifecycleCallbackManager.getInstance();
        Field callback = NXPProcessLifecycleCallbackManager.class.getDeclaredField("activityCallback");
        callback.setAccessible(true);
        Field resumedCount = NXPProcessLifecycleCallbackManager.class.getDeclaredField("resumedCount");
        resumedCount.setAccessible(true);
        Application.ActivityLifecycleCallbacks callbacks = (Application.ActivityLifecycleCallbacks) callback.get(manager);
        host.activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        host.activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        resumedCount.setInt(manager, 1);
    }

    @Test
    public void disposeDropsTheStoreAndTheNextCallBuildsItAgain() {
        ExampleHost.<NXToyRequestProductsResult>await(done -> NPAccount.getInstance().requestProducts(
                Collections.singletonList("gem100"), (NXPRequestProductsListener) done::accept));

        NPAccount.getInstance().disposeStore();
        NPAccount.getInstance().initializeIAP();
        NXToyRequestProductsResult again = ExampleHost.await(done -> NPAccount.getInstance().requestProducts(
                Collections.singletonList("gem100"), (NXPRequestProductsListener) done::accept));

        assertEquals(0, again.errorCode);
        assertEquals(2, host.server.received("/v1/enter").size());
    }
}
