// Stand-in for the store's servers: the stamp server (/v1/...) and the cart server (/v1/cart/...), in memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stamp server: it knows the game's products by market, issues a stamp for each order, checks the store's
 * receipt at purchase and hands out the stamp token, keeps what is paid but not finished for restore, and ends a
 * stamp at finish. Every call must carry the store ticket (x-toy-ticket). Errors answer as the stamp server does:
 * an HTTP error status with {error_code, error, error_description}.
 */
public final class StorePaths {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[] MARKETS = {"gps", "one", "sgs"};

    /** Stamp statuses as the stamp server numbers them. */
    static final int ISSUED = 10;
    static final int VERIFIED = 40;
    static final int FINISHED = 50;

    /** Error codes of the stamp server's purchase answers. */
    static final int INVALID_TRANSACTION_FLOW = 4001;
    static final int ALREADY_CONSUMED_RECEIPT = 4003;
    static final int NOT_FOUND = 404;

    /** A product as the game registered it at the stamp server, for one market. */
    private static final class Product {
        final int availableQuantity;
        final boolean multiQuantityEnabled;
        final boolean restricted;

        Product(int availableQuantity, boolean multiQuantityEnabled, boolean restricted) {
            this.availableQuantity = availableQuantity;
            this.multiQuantityEnabled = multiQuantityEnabled;
            this.restricted = restricted;
        }
    }

    /** One order: issued for a user and product, paid with a receipt, ended by finish. */
    public static final class Stamp {
        public final String stampId;
        public final String userId;
        public final String market;
        public final String productId;
        public final int quantity;
        public final String servicePayload;
        public volatile int status = ISSUED;
        public volatile String stampToken = "";
        public volatile String orderId = "";

        Stamp(String stampId, String userId, String market, String productId, int quantity, String servicePayload) {
            this.stampId = stampId;
            this.userId = userId;
            this.market = market;
            this.productId = productId;
            this.quantity = quantity;
            this.servicePayload = servicePayload;
        }
    }

    private final Map<String, Map<String, Product>> products = new LinkedHashMap<>();
    private final Map<String, Stamp> stamps = new LinkedHashMap<>();
    private final Set<String> usedOrderIds = new LinkedHashSet<>();
    private final Set<String> purchasableItems = new LinkedHashSet<>();
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    private volatile boolean deliveryV2;
    /** The cart server's carts by cart id. */
    private final Map<String, Cart> carts = new LinkedHashMap<>();

    /** A cart of the cart server: the shop and account it was issued for, and its products (id -> quantity) in order. */
    public static final class Cart {
        public final String cartId;
        public final String shopId;
        public final long npsn;
        public final Map<String, Integer> products = new LinkedHashMap<>();

        Cart(String cartId, String shopId, long npsn) {
            this.cartId = cartId;
            this.shopId = shopId;
            this.npsn = npsn;
        }
    }

    private StorePaths() {
    }

    static void register(ToyServerStandIn server) {
        StorePaths store = new StorePaths();
        server.storePaths = store;
        server.plain("/v1/enter", store::enter);
        server.plain("/v1/check/country", store::checkCountry);
        server.plain("/v1/market/*", store::marketProducts);
        for (String market : MARKETS) server.plain("/v1/" + market + "/product/*", store::productInfo);
        server.plain("/v1/issue", store::issue);
        server.plain("/v1/purchase", store::purchase);
        server.plain("/v1/stamp/status", store::stampStatus);
        server.plain("/v1/restore/mp", store::restore);
        server.plain("/v1/finish", store::finish);
        server.plain("/v1/subscription/issue", store::subscriptionIssue);
        server.plain("/v1/subscription/link", store::subscriptionLink);
        server.plain("/v1/subscriptions", store::subscriptionList);
        // the cart server (Incart, through the Inface gateway): every call carries the service's incart API key
        server.plain("/v1/cart/init", (request, exchange) -> store.cartInit(server, request, exchange));
        server.plain("/v1/cart/count", (request, exchange) -> store.cartCount(server, request, exchange));
        server.plain("/v1/cart/items", (request, exchange) -> store.cartItems(server, request, exchange));
    }

    // ---------------------------------------------------------------- switches and state for tests

    /** Registers a product of the game for a market (gps, one, sgs): what may be bought, and how many at once. */
    public synchronized void addProduct(String market, String productId, int availableQuantity, boolean multiQuantityEnabled) {
        products.computeIfAbsent(market, m -> new LinkedHashMap<>())
                .put(productId, new Product(availableQuantity, multiQuantityEnabled, false));
    }

    /** An item code the purchasable check answers true for. */
    public synchronized void addPurchasableItem(String itemCode) {
        purchasableItems.add(itemCode);
    }

    /** Delivery version 2: the stamp server delivers a paid order itself, and the SDK follows the stamp's status. */
    public void setDeliveryV2(boolean on) {
        deliveryV2 = on;
    }

    public synchronized List<Stamp> stamps() {
        return new ArrayList<>(stamps.values());
    }

    // ---------------------------------------------------------------- handlers, one a path

    private void enter(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        JsonObject answer = new JsonObject();
        // The ONE store license key of this app, made from the client and package the SDK sent.
        answer.addProperty("public_key_data", "key-" + digest(text(in, "client_id") + "/" + text(in, "package_name")).substring(0, 16));
        answer.addProperty("is_delivery_v2", deliveryV2);
        ok(exchange, answer);
    }

    private synchronized void checkCountry(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        JsonObject answer = new JsonObject();
        answer.addProperty("is_purchasable", purchasableItems.contains(text(in, "item_code")));
        ok(exchange, answer);
    }

    private synchronized void marketProducts(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        String market = request.path.substring("/v1/market/".length()).replace("/products", "");
        Map<String, Product> known = products.getOrDefault(market, new LinkedHashMap<>());
        JsonArray pids = new JsonArray();
        String asked = text(in, "pids");
        if (!asked.isEmpty()) {
            for (JsonElement pid : JsonParser.parseString(new String(Base64.getDecoder().decode(asked), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (known.containsKey(pid.getAsString())) pids.add(pid.getAsString());
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("pids", pids);
        ok(exchange, answer);
    }

    private synchronized void productInfo(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (!ticketed(request, exchange)) return;
        String[] parts = request.path.split("/");
        String market = parts[2];
        String productId = parts[parts.length - 1];
        Product product = products.getOrDefault(market, new LinkedHashMap<>()).get(productId);
        if (product == null) {
            error(exchange, 404, NOT_FOUND, "not found", "no product " + productId + " in market " + market);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("available_quantity", product.availableQuantity);
        answer.addProperty("multi_quantity_enabled", product.multiQuantityEnabled);
        answer.addProperty("restricted", product.restricted);
        ok(exchange, answer);
    }

    private synchronized void issue(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        String userId = text(in, "user_id");
        String market = text(in, "market_type");
        String productId = text(in, "product_id");
        if (userId.isEmpty() || !products.getOrDefault(market, new LinkedHashMap<>()).containsKey(productId)) {
            error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid request", "unknown user or product " + productId);
            return;
        }
        String quantity = text(in, "quantity");
        Stamp stamp = new Stamp("stamp-" + newId(), userId, market, productId,
                quantity.isEmpty() ? 1 : Integer.parseInt(quantity), text(in, "service_payload"));
        stamps.put(stamp.stampId, stamp);
        JsonObject answer = new JsonObject();
        answer.addProperty("stamp_id", stamp.stampId);
        answer.addProperty("encrypted_user_id", digest(userId));
        ok(exchange, answer);
    }

    /**
     * The receipt (purchase_data: Base64 JSON of order_id, product_id, receipt, quantity) must name the stamp's
     * product and an order not used before; then the stamp is paid and gets its token.
     */
    private synchronized void purchase(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        Stamp stamp = stamps.get(text(in, "stamp_id"));
        if (stamp == null || stamp.status != ISSUED) {
            error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid transaction flow", "no issued stamp " + text(in, "stamp_id"));
            return;
        }
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(new String(Base64.getDecoder().decode(text(in, "purchase_data")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid receipt", String.valueOf(e));
            return;
        }
        String orderId = text(receipt, "order_id");
        if (!stamp.productId.equals(text(receipt, "product_id"))) {
            error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid receipt", "the receipt is for " + text(receipt, "product_id"));
            return;
        }
        if (!orderId.isEmpty() && !usedOrderIds.add(orderId)) {
            error(exchange, 400, ALREADY_CONSUMED_RECEIPT, "already consumed receipt", "order " + orderId + " was used");
            return;
        }
        stamp.orderId = orderId;
        stamp.stampToken = "stamp-token-" + newId();
        stamp.status = deliveryV2 ? FINISHED : VERIFIED;
        JsonObject answer = new JsonObject();
        answer.addProperty("stamp_token", stamp.stampToken);
        ok(exchange, answer);
    }

    private synchronized void stampStatus(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        Stamp stamp = stamps.get(text(in, "stamp_id"));
        if (stamp == null) {
            error(exchange, 404, NOT_FOUND, "not found", "no stamp " + text(in, "stamp_id"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("tx_status", stamp.status);
        ok(exchange, answer);
    }

    /** What the user paid in this market and nobody finished yet. */
    private synchronized void restore(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        JsonArray restoreStamps = new JsonArray();
        for (Stamp stamp : stamps.values()) {
            if (stamp.status != VERIFIED || !stamp.userId.equals(text(in, "user_id")) || !stamp.market.equals(text(in, "market_type"))) continue;
            JsonObject product = new JsonObject();
            product.addProperty("product_id", stamp.productId);
            product.addProperty("quantity", stamp.quantity);
            JsonArray productList = new JsonArray();
            productList.add(product);
            JsonObject restoreStamp = new JsonObject();
            restoreStamp.addProperty("stamp_id", stamp.stampId);
            restoreStamp.addProperty("stamp_token", stamp.stampToken);
            restoreStamp.addProperty("service_payload", stamp.servicePayload);
            restoreStamp.add("products", productList);
            restoreStamps.add(restoreStamp);
        }
        JsonObject answer = new JsonObject();
        answer.add("restore_stamps", restoreStamps);
        ok(exchange, answer);
    }

    private synchronized void finish(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        String token = text(in, "stamp_token");
        for (Stamp stamp : stamps.values()) {
            if (!token.isEmpty() && token.equals(stamp.stampToken)) {
                if (stamp.status != VERIFIED) {
                    error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid transaction flow", "stamp " + stamp.stampId + " is not waiting to finish");
                    return;
                }
                stamp.status = FINISHED;
                ok(exchange, new JsonObject());
                return;
            }
        }
        error(exchange, 404, NOT_FOUND, "not found", "no stamp with token " + token);
    }

    private synchronized void subscriptionIssue(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        String productId = text(in, "game_product_id");
        if (!products.getOrDefault(text(in, "market_type"), new LinkedHashMap<>()).containsKey(productId)) {
            error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid request", "unknown product " + productId);
            return;
        }
        JsonObject subscription = new JsonObject();
        String subscriptionId = "subscription-" + newId();
        subscription.addProperty("subscription_key", subscriptionId);
        subscription.addProperty("user_id", text(in, "user_id"));
        subscription.addProperty("service_payload", text(in, "service_payload"));
        subscription.addProperty("linked", false);
        subscriptions.put(subscriptionId, subscription);
        JsonObject answer = new JsonObject();
        answer.addProperty("subscription_id", subscriptionId);
        answer.addProperty("encrypted_user_id", digest(text(in, "user_id")));
        ok(exchange, answer);
    }

    private synchronized void subscriptionLink(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        JsonObject subscription = subscriptions.get(text(in, "subscription_trx_id"));
        if (subscription == null || text(in, "vendor_purchase_data").isEmpty()) {
            error(exchange, 400, INVALID_TRANSACTION_FLOW, "invalid transaction flow", "no subscription " + text(in, "subscription_trx_id"));
            return;
        }
        subscription.addProperty("linked", true);
        JsonObject answer = new JsonObject();
        answer.addProperty("user_id", text(subscription, "user_id"));
        answer.addProperty("subscription_id", text(subscription, "subscription_key"));
        ok(exchange, answer);
    }

    private synchronized void subscriptionList(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject in = values(request);
        if (!ticketed(request, exchange)) return;
        JsonArray list = new JsonArray();
        for (JsonObject subscription : subscriptions.values()) {
            if (!subscription.get("linked").getAsBoolean() || !text(subscription, "user_id").equals(text(in, "user_id"))) continue;
            JsonObject item = subscription.deepCopy();
            item.remove("linked");
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("subscriptions", list);
        ok(exchange, answer);
    }

    // ---------------------------------------------------------------- helpers

    /** The call's values: the JSON body of a POST, the query of a GET. */
    private static JsonObject values(ToyServerStandIn.Received request) {
        JsonObject values = new JsonObject();
        if (request.body != null && !request.body.isEmpty()) {
            JsonElement body = JsonParser.parseString(request.body);
            if (body.isJsonObject()) values = body.getAsJsonObject();
        }
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                values.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static boolean ticketed(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String ticket = request.header("x-toy-ticket");
        if (ticket != null && !ticket.isEmpty()) return true;
        error(exchange, 401, 401, "unauthorized", "no store ticket");
        return false;
    }

    // ---------------------------------------------------------------- the cart server

    /** The carts issued so far, in order. */
    public synchronized List<Cart> carts() {
        return new ArrayList<>(carts.values());
    }

    /** POST /v1/cart/init {token, token_type, shop_id}: a new cart of the shop for the account whose token it is. */
    private void cartInit(ToyServerStandIn server, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject body = cartCall(server, request, exchange);
        if (body == null) return;
        ToyServerStandIn.Account account = null;
        String token = body.has("token") ? body.get("token").getAsString() : "";
        for (ToyServerStandIn.Account candidate : server.accounts()) if (token.equals(candidate.npToken)) account = candidate;
        if (account == null || !"IAS_GAME_TOKEN".equals(body.has("token_type") ? body.get("token_type").getAsString() : "")) {
            gatewayError(exchange, 401, "Unauthorized", "unknown game token");
            return;
        }
        Cart cart = new Cart(newId(), body.has("shop_id") ? body.get("shop_id").getAsString() : "", account.npsn);
        synchronized (this) {
            carts.put(cart.cartId, cart);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("cart_id", cart.cartId);
        answer.addProperty("status", "created");
        ok(exchange, answer);
    }

    /** POST /v1/cart/count {cart_id}: how many products the cart holds. */
    private void cartCount(ToyServerStandIn server, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Cart cart = cartOf(cartCall(server, request, exchange), exchange);
        if (cart == null) return;
        JsonObject answer = new JsonObject();
        synchronized (this) {
            answer.addProperty("count", cart.products.size());
        }
        ok(exchange, answer);
    }

    /** POST /v1/cart/items {cart_id, products: [{product_id, quantity, product_type, meta}], add_path}: adds them. */
    private void cartItems(ToyServerStandIn server, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject body = cartCall(server, request, exchange);
        Cart cart = cartOf(body, exchange);
        if (cart == null) return;
        synchronized (this) {
            for (JsonElement product : body.getAsJsonArray("products")) {
                JsonObject item = product.getAsJsonObject();
                cart.products.merge(item.get("product_id").getAsString(), item.get("quantity").getAsInt(), Integer::sum);
            }
        }
        ok(exchange, new JsonObject());
    }

    /** The call's body, once its incart API key is the service's; null (and answered) otherwise. */
    private static JsonObject cartCall(ToyServerStandIn server, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String key = CorePaths.of(server).sdkKey("incart");
        if (key == null || !key.equals(request.header("x-inface-api-key"))) {
            gatewayError(exchange, 401, "Unauthorized", "unknown incart API key");
            return null;
        }
        return JsonParser.parseString(request.body.isEmpty() ? "{}" : request.body).getAsJsonObject();
    }

    private synchronized Cart cartOf(JsonObject body, HttpExchange exchange) throws IOException {
        if (body == null) return null;
        Cart cart = body.has("cart_id") ? carts.get(body.get("cart_id").getAsString()) : null;
        if (cart == null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("errorCode", NOT_FOUND);
            answer.addProperty("errorText", "no such cart");
            answer.addProperty("errorDetail", "CartNotFound");
            ToyServerStandIn.reply(exchange, NOT_FOUND, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
        return cart;
    }

    /** An error of the Inface gateway: {"error": {code, message, errorType}}. */
    private static void gatewayError(HttpExchange exchange, int status, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.addProperty("errorType", type);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        ToyServerStandIn.reply(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void ok(HttpExchange exchange, JsonObject answer) throws IOException {
        ToyServerStandIn.reply(exchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange exchange, int status, int code, String error, String description) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error", error);
        answer.addProperty("error_description", description);
        ToyServerStandIn.reply(exchange, status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
