package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The push server's paths (ServerType.Push; JSON bodies): the device token of a signed-in account, the ack of a
 * received push, the click on one, and an upstream button's post (to the url the push carried; the tests point it
 * at /push/upstream). Answers 200 with an empty body, or {errorCode, errorText, errorDetail}.
 */
final class PushPaths {
    private final ToyServerStandIn server;

    private PushPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        PushPaths paths = new PushPaths(server);
        server.plain("/sdk/push/token", paths::token);
        server.plain("/sdk/push/ack", paths::ack);
        server.plain("/sdk/push/click", paths::click);
        server.plain("/push/upstream", paths::upstream);
    }

    /** {svcID, npToken, ldid, udid, pushToken, country, loc, platform, appId}: only for a signed-in account. */
    private void token(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject body = json(request);
        String pushToken = string(body, "pushToken");
        if (pushToken.isEmpty() || string(body, "svcID").isEmpty()) {
            error(exchange, 400, 120004, "no device token or service");
            return;
        }
        ToyServerStandIn.Account account = accountOf(string(body, "npToken"));
        if (account == null) {
            error(exchange, 401, ToyServerStandIn.errorCode("TOYSERVER_AUTH_NOT_VALID"), "unknown npToken");
            return;
        }
        ok(exchange);
    }

    /** The received push's fields, with svcId and udid: a push id is needed. */
    private void ack(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (string(json(request), "pushId").isEmpty()) {
            error(exchange, 400, 30000, "no pushId");
            return;
        }
        ok(exchange);
    }

    /** {svcID, pushID, udid, messageId}: a push id is needed. */
    private void click(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (string(json(request), "pushID").isEmpty()) {
            error(exchange, 400, 30000, "no pushID");
            return;
        }
        ok(exchange);
    }

    /** {npsn, token, meta, timestamp, index, name}: the button that was pressed. */
    private void upstream(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (!json(request).has("name")) {
            error(exchange, 400, 30000, "no button");
            return;
        }
        ok(exchange);
    }

    private ToyServerStandIn.Account accountOf(String npToken) {
        for (ToyServerStandIn.Account account : server.accounts()) {
            if (npToken.equals(account.npToken)) return account;
        }
        return null;
    }

    private static JsonObject json(ToyServerStandIn.Received request) {
        try {
            return JsonParser.parseString(request.body == null ? "" : request.body).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static void ok(HttpExchange exchange) throws IOException {
        exchange.sendResponseHeaders(200, -1);
    }

    private static void error(HttpExchange exchange, int status, int code, String text) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        error.addProperty("errorDetail", text);
        byte[] body = error.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
