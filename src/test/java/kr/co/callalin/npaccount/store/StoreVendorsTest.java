package kr.co.callalin.npaccount.store;

import android.os.Bundle;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.platform.ui.store.NUIVendorErrorCodeConstants;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.StandInOneStore;
import com.samsung.android.sdk.iap.lib.helper.StandInGalaxyStore;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import example.ExampleHost;
import example.StoreJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.listener.NXPBillingListener;
import kr.co.callalin.npaccount.listener.NXPRequestProductsListener;

import static org.junit.Assert.assertEquals;

/** The store on a ONE store or Galaxy Store build of the game: the app's store type picks the vendor. */
@RunWith(RobolectricTestRunner.class)
public class StoreVendorsTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        StoreJobs.openStore(host);
    }

    @After
    public void tearDown() {
        useStoreType("gps");
        StandInOneStore.reset();
        StandInGalaxyStore.reset();
        NPAccount.getInstance().disposeStore();
        host.stop();
    }

    /** The app's store type, in the settings the SDK loaded from the app's meta-data. */
    private static void useStoreType(String storeType) {
        Bundle metaData = NXPApplicationManager.getInstance().getApplicationContext().getApplicationInfo().metaData;
        metaData.putString("npaccount.storeType", storeType);
        NPAccount.getInstance().disposeStore();
        NPAccount.getInstance().initializeIAP();
    }

    private NXToyRequestProductsResult requestProducts(String... ids) {
        return ExampleHost.await(done -> NPAccount.getInstance().requestProducts(Arrays.asList(ids), (NXPRequestProductsListener) done::accept));
    }

    private NXToyBillingResult pay(String id) {
        return ExampleHost.await(done -> StoreJobs.pay(new String[] {id}, (NXPBillingListener) done::accept));
    }

    @Test
    public void oneStoreBuildSellsThroughOneStore() {
        StandInOneStore.addProduct(new ProductDetail("gem100", "inapp", "100 gems", "1200", "KRW"));
        host.server.store().addProduct("one", "gem100", 10, false);
        useStoreType("one");

        NXToyRequestProductsResult products = requestProducts("gem100", "nope");
        NXToyBillingResult payment = pay("gem100");

        assertEquals(0, products.errorCode);
        assertEquals("￦1200", products.result.products.get(0).localizedPrice);
        assertEquals(1_200_000_000L, products.result.products.get(0).priceAmountMicros);
        assertEquals(0, products.result.products.get(1).valid);
        assertEquals(NUIVendorErrorCodeConstants.PurchaseUserCancel.getRawValue(), payment.errorCode);
        assertEquals("one", host.server.store().stamps().get(0).market);
    }

    @Test
    public void galaxyStoreBuildSellsThroughGalaxyStore() {
        StandInGalaxyStore.addProduct(new ProductVo("gem100", "100 gems", "A pouch of 100 gems", 1200, "₩1,200", "KRW", "item"));
        host.server.store().addProduct("sgs", "gem100", 10, false);
        useStoreType("sgs");

        NXToyRequestProductsResult products = requestProducts("gem100", "nope");
        NXToyBillingResult payment = pay("gem100");

        assertEquals(0, products.errorCode);
        assertEquals("₩1,200", products.result.products.get(0).localizedPrice);
        assertEquals(0, products.result.products.get(1).valid);
        assertEquals(NUIVendorErrorCodeConstants.PurchaseUserCancel.getRawValue(), payment.errorCode);
        assertEquals("sgs", host.server.store().stamps().get(0).market);
    }
}
