package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's paths of the policies and the service menu: the game's information and the terms lists. What the
 * tests or the example runner set is kept in memory and answered back.
 */
public final class PolicyPaths {
    private static final Map<ToyServerStandIn, PolicyPaths> BY_SERVER = new WeakHashMap<>();

    private final ToyServerStandIn server;
    private final JsonObject gameInfo = new JsonObject();
    private final Map<String, JsonArray> termsByType = new ConcurrentHashMap<>();
    private final Map<Integer, JsonObject> plates = new ConcurrentHashMap<>();

    private PolicyPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        PolicyPaths paths = new PolicyPaths(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, paths);
        }
        server.bolt("/sdk/getGameInfo.nx", BoltCrypto.Type.COMMON, paths::getGameInfo);
        server.bolt("/sdk/getTermsList.nx", BoltCrypto.Type.COMMON, paths::getTermsList);
        // SdkApi: GET <InfaceSdkApi>/v1/plate?group=<n> with the account's npToken as auth-token.
        server.plain("/v1/plate", paths::plate);
    }

    /** The policy paths of a stand-in. */
    public static PolicyPaths of(ToyServerStandIn server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- state for tests

    /** The game's title, age rating and publisher as getGameInfo answers them (without a title: the service's). */
    public void setGameInfo(String title, String ageRating, String companyName, String companyNo) {
        gameInfo.addProperty("title", title);
        gameInfo.addProperty("ageRating", ageRating);
        gameInfo.addProperty("companyName", companyName);
        gameInfo.addProperty("companyNo", companyNo);
    }

    /** Adds a term to the list of the given place (e.g. "baseplate"); gdpr marks a term shown by the GDPR flow. */
    public void addTerm(String type, int termId, String title, boolean gdpr) {
        JsonObject term = new JsonObject();
        term.addProperty("termID", termId);
        term.addProperty("title", title);
        term.addProperty("exposureType", gdpr ? "GDPR" : "NORMAL");
        termsByType.computeIfAbsent(type, t -> new JsonArray()).add(term);
    }

    /** Sets the title of a group's plate (the service menu). */
    public void setPlate(int group, String title) {
        plates.computeIfAbsent(group, g -> newPlate()).addProperty("title", title);
    }

    /** Adds a recipe (type, title, meta as JSON or null) to a group's plate. */
    public void addRecipe(int group, String type, String title, JsonObject meta) {
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", type);
        recipe.addProperty("title", title);
        recipe.add("meta", meta == null ? new JsonObject() : meta.deepCopy());
        plates.computeIfAbsent(group, g -> newPlate()).getAsJsonArray("recipes").add(recipe);
    }

    private static JsonObject newPlate() {
        JsonObject plate = new JsonObject();
        plate.addProperty("title", "");
        plate.add("recipes", new JsonArray());
        return plate;
    }

    // ---------------------------------------------------------------- SdkApi handlers

    private void plate(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String token = request.header("auth-token");
        ToyServerStandIn.Account known = null;
        for (ToyServerStandIn.Account account : server.accounts()) {
            if (account.npToken.equals(token)) known = account;
        }
        // the SdkApi's own codes for the auth-token (NXPSdkApiErrorCode): unknown 401, expired 419
        if (known == null) {
            sdkApiError(exchange, 401, 401, "unknown auth token");
            return;
        }
        if (known.tokenExpired) {
            sdkApiError(exchange, 419, 419, "auth token expired");
            return;
        }
        String group = queryValue(request.query, "group");
        JsonObject plate = null;
        try {
            plate = group == null ? null : plates.get(Integer.parseInt(group));
        } catch (NumberFormatException ignored) {
            // not a group number: no plate
        }
        if (plate == null) {
            sdkApiError(exchange, 404, 40400, "no plate for group " + group);
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("result", plate.deepCopy());
        reply(exchange, 200, answer.toString());
    }

    private static String queryValue(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return pair.substring(eq + 1);
        }
        return null;
    }

    private static void sdkApiError(HttpExchange exchange, int status, int code, String text) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        error.addProperty("errorDetail", "");
        reply(exchange, status, error.toString());
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- Bolt handlers

    private JsonObject getGameInfo(ToyServerStandIn.BoltCall call) {
        JsonObject result = gameInfo.deepCopy();
        if (!result.has("title")) result.addProperty("title", server.serviceInfo().get("title").getAsString());
        return result;
    }

    private JsonObject getTermsList(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String type = call.param("type");
        if (type == null || type.isEmpty()) {
            throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "no terms type");
        }
        JsonObject result = new JsonObject();
        JsonArray terms = termsByType.get(type);
        result.add("terms", terms == null ? new JsonArray() : terms.deepCopy());
        return result;
    }
}
