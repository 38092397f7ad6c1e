package example;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInPlayStore;

import android.view.View;
import android.webkit.WebView;

import com.callalin.platform.games.Games;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static org.robolectric.Shadows.shadowOf;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NPInitCartResult;
import kr.co.callalin.npaccount.cart.NPCartItem;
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
        // the Play In-App Review flow, which this phone's Play Store (the review library's own stand-in) answers: the
        // SDK's log lines of the request, as its diagnostics log keeps them
        jobs.put("store-review", (host, in) -> {
            openStore(host);
            NPAccount.getInstance().requestStoreReview();
            List<String> lines = new ArrayList<>();
            long end = System.currentTimeMillis() + 5000;
            while (lines.stream().noneMatch(line -> line.contains(" call was")) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                lines.clear();
                for (com.callalin.core_ktx.core.networking.rpcs.log.NXPPlexLoggingRequest logged
                        : new ArrayList<>(com.callalin.core_ktx.core.log.logger.NXPPlexLogger.INSTANCE.getLogBuffer())) {
                    String message = com.google.gson.JsonParser.parseString(logged.getToyLog().getLog()).getAsJsonObject().get("message").getAsString();
                    if (message.contains("requestStoreReview()")) lines.add(message);
                }
            }
            return lines;
        });
        // cart [shopId] [productId:quantity ...] [press <control>]: a cart of the shop with the products, its count, and
        // the cart's web screen, where the page asks for the products and pays for the first one (nobody pays in the
        // example); saves target/cart.png; the page closes the screen at the end
        jobs.put("cart", (host, in) -> {
            openCart(host);
            String shopId = in.length > 0 && !in[0].contains(":") && !"press".equals(in[0]) ? in[0] : "1";
            List<NPCartItem> items = new ArrayList<>();
            for (String arg : in) {
                if (arg.contains(":")) items.add(new NPCartItem(arg.split(":")[0], Integer.parseInt(arg.split(":")[1]), null));
            }
            if (items.isEmpty()) items.add(new NPCartItem("gem100", 2, null));
            Map<String, Object> answer = new LinkedHashMap<>();
            NPInitCartResult cart = ExampleHost.await(done -> NPAccount.getInstance().initCart(shopId, r -> done.accept((NPInitCartResult) r)));
            answer.put("initCart", cart);
            answer.put("addCartItem", ExampleHost.<Object>await(done -> NPAccount.getInstance().addCartItem(cart.result.cartId, items, done::accept)));
            answer.put("getCartProductCount", ExampleHost.<Object>await(done ->
                    NPAccount.getInstance().getCartProductCount(cart.result.cartId, done::accept)));
            List<Object> closed = new ArrayList<>();
            NPAccount.getInstance().showCart(cart.result.cartId, closed::add);
            WebView webView = cartPage(host);
            answer.put("url", shadowOf(webView).getLastLoadedUrl());
            List<String> ids = new ArrayList<>();
            for (NPCartItem item : items) ids.add("\"" + item.getProductId() + "\"");
            answer.put("requestProducts", playCommerce(webView, "requestProducts",
                    "{\"params\":{\"productIds\":" + ids + "},\"callback\":\"onProducts\"}"));
            answer.put("requestPayment", playCommerce(webView, "requestPayment",
                    "{\"params\":{\"paymentInfo\":{\"products\":[{\"productId\":\"" + items.get(0).getProductId()
                            + "\",\"quantity\":\"1\"}],\"meta\":{},\"servicePayload\":{}}},\"callback\":\"onPayment\"}"));
            View root = WebJobs.find(host.activity.getWindow().getDecorView(), View.class);
            android.app.DialogFragment dialog = (android.app.DialogFragment) host.activity.getFragmentManager().findFragmentByTag("ShowCart");
            if (dialog != null && dialog.getDialog() != null) root = dialog.getDialog().getWindow().getDecorView();
            answer.put("png", WebJobs.savePng(root, "cart"));
            for (int i = 0; i + 1 < in.length; i++) {
                if ("press".equals(in[i])) answer.put("pressed", WebJobs.press(root, in[i + 1]));
            }
            // the page closes its window
            shadowOf(webView).getWebChromeClient().onCloseWindow(webView);
            WebJobs.idle();
            answer.put("closed", closed);
            return answer;
        });
        // input: stamp token
        jobs.put("store-finish", (host, in) -> {
            openStore(host);
            return ExampleHost.<Object>await(done -> NPAccount.getInstance().finishPayment(in.length > 0 ? in[0] : "",
                    (NXPBillingListener) done::accept));
        });
    }

    /**
     * The store as openStore leaves it, with the service's incart API key at the stand-in and the game's server,
     * character and world ids set, as the cart needs them.
     */
    public static void openCart(ExampleHost host) {
        openStore(host);
        standin.CorePaths.of(host.server).putSdkKey("incart", "incart-key-of-the-example");
        Games.getInstance().setGameIdentifiers("server-1", "character-1", "world-1", "channel-1");
    }

    /** Waits for the cart's web screen and returns its web view. */
    public static WebView cartPage(ExampleHost host) {
        for (int i = 0; i < 500; i++) {
            WebJobs.idle();
            android.app.Fragment dialog = host.activity.getFragmentManager().findFragmentByTag("ShowCart");
            View root = dialog instanceof android.app.DialogFragment && ((android.app.DialogFragment) dialog).getDialog() != null
                    ? ((android.app.DialogFragment) dialog).getDialog().getWindow().getDecorView() : null;
            WebView webView = root == null ? null : WebJobs.find(root, WebView.class);
            if (webView != null) return webView;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("the cart's screen did not open");
    }

    /**
     * Plays the page's call of the "Commerce" bridge (the JSON, Base64 as the page sends it) and returns the JSON
     * the SDK hands back to the page's callback, decoded.
     */
    public static String playCommerce(WebView webView, String method, String json) {
        Object commerce = shadowOf(webView).getJavascriptInterface("Commerce");
        String before = shadowOf(webView).getLastEvaluatedJavascript();
        try {
            commerce.getClass().getMethod(method, String.class)
                    .invoke(commerce, Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String script = ExampleHost.await(done -> new Thread(() -> {
            for (int i = 0; i < 2000; i++) {
                String last = shadowOf(webView).getLastEvaluatedJavascript();
                if (last != null && !last.equals(before)) {
                    done.accept(last);
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start());
        // javascript:<callback>('<Base64 JSON>');
        String data = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
        return script.substring("javascript:".length(), script.indexOf("('")) + " "
                + new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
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
