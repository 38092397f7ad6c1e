package kr.co.callalin.npaccount.cart;

import android.webkit.WebView;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.games.Games;
import com.callalin.platform.ui.cart.NUICartErrorCode;
import com.callalin.platform.ui.store.NUIVendorErrorCodeConstants;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import example.ExampleHost;
import example.StoreJobs;
import example.WebJobs;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NPGetCartProductCountResult;
import kr.co.callalin.npaccount.auth.result.NPInitCartResult;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import standin.StorePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart as the game runs it through NPAccount, against the cart server and the store of the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StoreCartTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
        StoreJobs.openCart(host);
    }

    @After
    public void tearDown() {
        StandInPlayStore.reset();
        host.stop();
    }

    private static NPInitCartResult initCart(String shopId) {
        return ExampleHost.await(done -> NPAccount.getInstance().initCart(shopId, result -> done.accept((NPInitCartResult) result)));
    }

    private static NXToyResult addCartItem(String cartId, NPCartItem... items) {
        return ExampleHost.await(done -> NPAccount.getInstance().addCartItem(cartId, Arrays.asList(items), done::accept));
    }

    private static NPGetCartProductCountResult count(String cartId) {
        return ExampleHost.await(done -> NPAccount.getInstance().getCartProductCount(cartId,
                result -> done.accept((NPGetCartProductCountResult) result)));
    }

    private static JSONObject answer(String played) throws JSONException {
        return new JSONObject(played.substring(played.indexOf(' ') + 1));
    }

    @Test
    public void aCartIsFilledAndItsPageGetsTheProductsAndPaysThroughTheStore() throws JSONException {
        NPInitCartResult cart = initCart("shop-7");
        String cartId = cart.result.cartId;
        assertEquals(0, cart.errorCode);
        assertEquals(0, addCartItem(cartId, new NPCartItem("gem100", 2, null), new NPCartItem("gem500", 0, "gift")).errorCode);
        assertEquals(2, count(cartId).result.count);
        StorePaths.Cart atServer = host.server.store().carts().get(0);
        assertEquals(cartId, atServer.cartId);
        assertEquals("shop-7", atServer.shopId);
        Map<String, Integer> products = new LinkedHashMap<>();
        products.put("gem100", 2);
        products.put("gem500", 1);
        assertEquals(products, atServer.products);

        List<Object> closed = new ArrayList<>();
        NPAccount.getInstance().showCart(cartId, closed::add);
        WebView page = StoreJobs.cartPage(host);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(
                "cart%3FcartId%3D" + cartId + "%26gid%3D1000%26gsid%3Dserver-1%26gcid%3Dcharacter-1%26worldId%3Dworld-1"));

        String played = StoreJobs.playCommerce(page, "requestProducts", "{\"params\":{\"productIds\":[\"gem500\",\"nope\"]},\"callback\":\"onProducts\"}");
        assertTrue(played.startsWith("onProducts "));
        JSONArray known = answer(played).getJSONObject("result").getJSONArray("products");
        assertEquals("0", answer(played).getString("errorCode"));
        assertEquals("gem500", known.getJSONObject(0).getString("productId"));
        assertEquals(5_500_000_000L, known.getJSONObject(0).getLong("priceAmountMicros"));
        assertEquals(0, known.getJSONObject(1).getInt("valid"));

        played = StoreJobs.playCommerce(page, "requestPayment", "{\"params\":{\"paymentInfo\":{\"products\":"
                + "[{\"productId\":\"gem100\",\"quantity\":\"1\"}],\"meta\":{},\"servicePayload\":{}}},\"callback\":\"onPayment\"}");
        // nobody pays at the store stand-in: the vendor's cancel, and the stamp server issued the order for the user
        assertEquals(String.valueOf(NUIVendorErrorCodeConstants.PurchaseUserCancel.getRawValue()), answer(played).getString("errorCode"));
        assertEquals("gem100", host.server.store().stamps().get(0).productId);
        // a message without paymentInfo is answered, not thrown on the page's bridge
        played = StoreJobs.playCommerce(page, "requestPayment", "{\"params\":{},\"callback\":\"onPayment\"}");
        assertNotEquals("0", answer(played).getString("errorCode"));

        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        WebJobs.idle();
        assertEquals(1, closed.size());
        assertEquals("ShowCart", ((NXToyCloseResult) closed.get(0)).screenName);
        assertEquals(0, ((NXToyCloseResult) closed.get(0)).errorCode);
    }

    @Test
    public void badInputAnUnknownCartAMissingKeyAndNobodySignedInAreRefused() {
        String cartId = initCart("1").result.cartId;

        assertEquals(NUICartErrorCode.InvalidParameter.getRawValue(), initCart("").errorCode);
        assertEquals(NUICartErrorCode.InvalidParameter.getRawValue(), addCartItem(cartId).errorCode);
        // the cart server knows no such cart
        assertEquals(404, count("no-such-cart").errorCode);

        // without the game's server id the screen does not open and says why
        Games.getInstance().setGameIdentifiers(null, "character-1", "world-1", null);
        NXToyCloseResult closed = ExampleHost.await(done -> NPAccount.getInstance().showCart(cartId, done::accept));
        assertEquals(NUICartErrorCode.InvalidParameter.getRawValue(), closed.errorCode);
        assertEquals("invalid gsid.", closed.errorDetail);

        // a service without an incart API key gets no cart
        standin.CorePaths.of(host.server).putSdkKey("incart", "");
        assertEquals(NXToyErrorCode.SDK_KEYS_ERROR.getCode(), initCart("1").errorCode);

        NXToySessionManager.getInstance().onUpdateUser(null);
        assertEquals(AuthErrorCode.InvalidAuth.value, count(cartId).errorCode);
        // the refused calls made no cart
        assertEquals(1, host.server.store().carts().size());
    }
}
