package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The survey SDK's server (a game's server): its login, its Parse-style cloud functions, its plain routes and
 * its upload URLs, answered from in-memory surveys. The SDK posts to {Lorralor server URL}/{route}.
 */
public final class SurveyPaths {
    private static final Gson GSON = new Gson();
    private static final Map<ToyServerStandIn, SurveyPaths> BY_SERVER = new WeakHashMap<>();

    /** One toy-SDK login: who, and which features the game turned on. */
    public static final class Login {
        public final String memberSn;
        public final String serviceId;
        public final JsonObject features;

        Login(String memberSn, String serviceId, JsonObject features) {
            this.memberSn = memberSn;
            this.serviceId = serviceId;
            this.features = features;
        }
    }

    private final ToyServerStandIn server;
    private final Map<String, Login> logins = new ConcurrentHashMap<>();

    private SurveyPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        SurveyPaths paths = new SurveyPaths(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, paths);
        }
        server.plain("/login", paths::login);
    }

    /** The survey server of the given stand-in. */
    public static SurveyPaths of(ToyServerStandIn server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** The login made with the given player token, or null. */
    public Login login(String npToken) {
        return logins.get(npToken);
    }

    // ---------------------------------------------------------------- handlers

    /** The toy SDK's login: the player's token is its user code; it must be a token the server gave out. */
    private void login(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        ToyServerStandIn.Account account = accountOf(request);
        if (account == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject features = JsonParser.parseString(request.body).getAsJsonObject();
        Login login = new Login(request.header("nexon-member-sn"), request.header("nexon-service-id"), features);
        logins.put(account.npToken, login);
        JsonObject answer = new JsonObject();
        answer.addProperty("memberSn", login.memberSn);
        answer.add("features", features);
        json(exchange, 200, answer);
    }

    // ---------------------------------------------------------------- helpers

    private ToyServerStandIn.Account accountOf(ToyServerStandIn.Received request) {
        String userCode = request.header("user-code");
        if (userCode == null) return null;
        for (ToyServerStandIn.Account account : server.accounts()) {
            if (userCode.equals(account.npToken) && !account.tokenExpired) return account;
        }
        return null;
    }

    /** A Parse-style error: {"code":…,"error":"…"}. */
    private static void error(HttpExchange exchange, int status, int code, String text) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("error", text);
        json(exchange, status, error);
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
