// Stand-in for the game's servers: the core layer's paths (SDK keys, marketing event keys).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The core layer's Bolt paths. State lives in memory, one set a stand-in: the SDK's API keys of the service and
 * the marketing settings (tool and event keys) the console would hold.
 */
public final class CorePaths {
    private static final Map<ToyServerStandIn, CorePaths> OF = new WeakHashMap<>();

    private final Map<String, String> sdkKeys = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> eventKeys = new ConcurrentHashMap<>();
    private final List<String> marketingTools = new CopyOnWriteArrayList<>();
    private volatile String adjustAppToken = "";

    private CorePaths() {
    }

    static void register(ToyServerStandIn server) {
        CorePaths paths = new CorePaths();
        synchronized (OF) {
            OF.put(server, paths);
        }
        server.bolt("/sdk/getSdkKeys.nx", BoltCrypto.Type.COMMON, paths::getSdkKeys);
        server.bolt("/sdk/getEventKeys.nx", BoltCrypto.Type.COMMON, paths::getEventKeys);
        // The SDK API (Inface): a call with the account's auth-token, and the auth-token refresh.
        server.plain("/use-case/trusted-device/registered-status", (request, exchange) -> paths.trustedDevice(server, request, exchange));
        server.plain("/auth/token", (request, exchange) -> paths.createAuthToken(server, request, exchange));
    }

    /** The core paths' state of a stand-in. */
    public static CorePaths of(ToyServerStandIn server) {
        synchronized (OF) {
            return OF.get(server);
        }
    }

    /** An API key the service has for an outside service (e.g. "incart"). */
    public void putSdkKey(String name, String key) {
        sdkKeys.put(name, key);
    }

    /** The service's API key for an outside service; null when it has none. */
    String sdkKey(String name) {
        return sdkKeys.get(name);
    }

    /** The marketing tools the service uses ("adjust", "firebaseAnalytics", "nxlog") and Adjust's app token. */
    public void setMarketingTools(List<String> tools, String adjustToken) {
        marketingTools.clear();
        marketingTools.addAll(tools);
        adjustAppToken = adjustToken;
    }

    /** The key of an event (title) at one tool's key type ("adjustKey", "fAKey", "nxLogKey"). */
    public void putEventKey(String title, String keyType, String key) {
        eventKeys.computeIfAbsent(title, t -> new ConcurrentHashMap<>()).put(keyType, key);
    }

    /** Whether the device is a trusted one of the account its auth-token names (none is: nothing registers one here). */
    private void trustedDevice(ToyServerStandIn server, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        ToyServerStandIn.Account account = accountOf(server, request.header("auth-token"));
        if (account == null) {
            sdkApiError(exchange, 401, "UnauthorizedAuthToken", "unknown auth-token");
        } else if (account.tokenExpired) {
            sdkApiError(exchange, 419, "ExpiredAuthToken", "auth-token expired");
        } else {
            JsonObject result = new JsonObject();
            result.addProperty("registered", false);
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            json(exchange, 200, answer);
        }
    }

    /** A new auth-token for the account (guid) whose old token is sent. */
    private void createAuthToken(ToyServerStandIn server, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(request.body.isEmpty() ? "{}" : request.body).getAsJsonObject();
        String guid = body.has("guid") ? body.get("guid").getAsString() : "";
        ToyServerStandIn.Account account = accountOf(server, body.has("npToken") ? body.get("npToken").getAsString() : null);
        if (account == null || !account.guid.equals(guid)) {
            sdkApiError(exchange, 401, "UnauthorizedAuthToken", "unknown account or token");
            return;
        }
        account.npToken = UUID.randomUUID().toString().replace("-", "");
        account.tokenExpired = false;
        JsonObject result = new JsonObject();
        result.addProperty("authToken", account.npToken);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        json(exchange, 200, answer);
    }

    private static ToyServerStandIn.Account accountOf(ToyServerStandIn server, String token) {
        if (token == null || token.isEmpty()) return null;
        for (ToyServerStandIn.Account account : server.accounts()) if (token.equals(account.npToken)) return account;
        return null;
    }

    private static void sdkApiError(HttpExchange exchange, int status, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        error.addProperty("errorType", type);
        json(exchange, status, error);
    }

    private static void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject getSdkKeys(ToyServerStandIn.BoltCall call) {
        JsonObject keys = new JsonObject();
        for (Map.Entry<String, String> key : sdkKeys.entrySet()) keys.addProperty(key.getKey(), key.getValue());
        JsonObject result = new JsonObject();
        result.add("apiKeys", keys);
        return result;
    }

    private JsonObject getEventKeys(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (marketingTools.isEmpty()) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "no marketing tools for this service");
        JsonObject tool = new JsonObject();
        JsonArray types = new JsonArray();
        for (String type : marketingTools) types.add(type);
        tool.add("types", types);
        tool.addProperty("adjustAppToken", adjustAppToken);
        JsonArray keys = new JsonArray();
        for (Map.Entry<String, Map<String, String>> event : eventKeys.entrySet()) {
            JsonObject info = new JsonObject();
            info.addProperty("title", event.getKey());
            for (Map.Entry<String, String> key : event.getValue().entrySet()) info.addProperty(key.getKey(), key.getValue());
            keys.add(info);
        }
        JsonObject result = new JsonObject();
        result.add("marketingTool", tool);
        result.add("eventKeys", keys);
        return result;
    }
}
