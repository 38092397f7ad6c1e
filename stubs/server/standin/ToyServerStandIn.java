// Stand-in for the game's servers: one small HTTP server on 127.0.0.1 that the tests and the example game start.
package standin;

import java.net.URLDecoder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The game's servers on this machine: Bolt ({@code POST /sdk/<name>.nx}, encrypted as the SDK does it), the plain
 * log endpoint and the analytics endpoint. State lives in memory: accounts with their tokens, the service info,
 * maintenance windows and what was received. Each path has one handler method, registered in the constructor.
 */
public class ToyServerStandIn {

    /** The SDK's error code class; the stand-in answers the codes the SDK itself defines. */
    private static final String ERROR_CODES = "com.callalin.core.requestpostman.constants.NXToyErrorCode";
    /** The sign-in server's own answers (from 2500) are named in the SDK's AuthErrorCode. */
    private static final String AUTH_ERROR_CODES = "com.callalin.core.auth.AuthErrorCode";
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** What a Bolt handler gets: the call, decrypted, and the account its token names (null without one). */
    public static final class BoltCall {
        public final Received request;
        public final JsonObject body;
        public final JsonObject npparams;
        public final long npsn;
        public final String npToken;
        public final Account account;

        BoltCall(Received request, JsonObject body, JsonObject npparams, long npsn, String npToken, Account account) {
            this.request = request;
            this.body = body;
            this.npparams = npparams;
            this.npsn = npsn;
            this.npToken = npToken;
            this.account = account;
        }

        public String header(String name) {
            return request.header(name);
        }

        public String param(String name) {
            JsonElement value = body.has(name) ? body.get(name) : npparams.get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** A Bolt error answer: the SDK's error code by name, and the result it carries (never null). */
    public static final class BoltError extends Exception {
        final String codeName;
        final JsonObject result;

        public BoltError(String codeName, String text) {
            this(codeName, text, new JsonObject());
        }

        public BoltError(String codeName, String text, JsonObject result) {
            super(text);
            this.codeName = codeName;
            this.result = result;
        }
    }

    interface BoltHandler {
        JsonObject handle(BoltCall call) throws BoltError;
    }

    interface PlainHandler {
        void handle(Received request, HttpExchange exchange) throws IOException;
    }

    /** One request as the stand-in received it; body is the plain text (decrypted for Bolt). */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] rawBody;
        public volatile String body;
        /** For Bolt: how the body and npparams were encrypted (NONE, COMMON, PRIVATE). */
        public volatile String cryptoType;
        public volatile JsonObject npparams;
        /** For Bolt: the answer in plain text, before encryption. */
        public volatile String answer;

        Received(String method, String path, String query, Map<String, String> headers, byte[] rawBody) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.rawBody = rawBody;
            this.body = BoltCrypto.utf8(rawBody);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " " + body;
        }
    }

    /** An account the stand-in made at a sign-in. */
    public static final class Account {
        public final long npsn;
        public final String guid;
        public volatile String npToken;
        public volatile boolean tokenExpired;
        /** A banned account's sign-in answers AUTH_BANNED_USER. */
        public volatile boolean banned;
        /** The account's own codes, as its sign-in answers give them. */
        public final String npaCode;
        public final String umKey;

        Account(long npsn, String npToken) {
            this.npsn = npsn;
            this.guid = Long.toString(npsn);
            this.npToken = npToken;
            this.npaCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            this.umKey = UUID.randomUUID().toString();
        }
    }

    /** A maintenance window as the SDK reads it (category, detailType, startTime, finishTime in epoch ms). */
    public static final class Maintenance {
        public final int category;
        public final int detailType;
        public final long startTime;
        public final long finishTime;

        public Maintenance(int category, int detailType, long startTime, long finishTime) {
            this.category = category;
            this.detailType = detailType;
            this.startTime = startTime;
            this.finishTime = finishTime;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("category", category);
            json.addProperty("detailType", detailType);
            json.addProperty("startTime", startTime);
            json.addProperty("finishTime", finishTime);
            return json;
        }
    }

    private final Map<String, PlainHandler> plainPaths = new LinkedHashMap<>();
    private final Map<String, BoltHandler> boltPaths = new LinkedHashMap<>();
    private final Map<String, BoltCrypto.Type> boltAnswerCrypto = new ConcurrentHashMap<>();

    private final Map<Long, Account> accounts = new ConcurrentHashMap<>();
    private final AtomicLong lastNpsn = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 1000L);
    private final JsonObject service = new JsonObject();
    private volatile boolean simpleSignUp;
    private volatile boolean plexLogging;
    private volatile String country;
    private volatile boolean wafBlocked;
    private volatile Maintenance serviceMaintenance;
    private final Map<String, Maintenance> serverMaintenance = new ConcurrentHashMap<>();

    private final List<Received> received = new CopyOnWriteArrayList<>();
    /** Members with the Arena second factor ("memType:memID") to the code their authenticator shows (ArenaPaths). */
    public final Map<String, String> arenaOtpCodes = new java.util.concurrent.ConcurrentHashMap<>();
    /** Sign-ins need the token of a passed Turnstile check (TurnstilePaths); without one they answer NeedTurnstileVerification. */
    public volatile boolean turnstileRequired;
    private final List<String> logs = new CopyOnWriteArrayList<>();
    private final List<String> analytics = new CopyOnWriteArrayList<>();

    /** The store's servers (StorePaths): their products, stamps and switches. */
    StorePaths storePaths;
    /** The social area's servers (SocialPaths), with the patch servers. */
    SocialPaths socialPaths;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    public ToyServerStandIn() {
        // Bolt: path, how the SDK decrypts the answer (its request/response class for the path), handler.
        bolt("/sdk/enterToy.nx", BoltCrypto.Type.NONE, this::enterToy);
        bolt("/sdk/checkMaintenance.nx", BoltCrypto.Type.COMMON, this::checkMaintenance);
        bolt("/sdk/createNPToken.nx", BoltCrypto.Type.PRIVATE, this::createNPToken);
        bolt("/sdk/getCountry.nx", BoltCrypto.Type.COMMON, this::getCountry);

        // The plain log: NXPPlexLoggingRequest posts to the Plex server URL itself. Analytics: NPARequestPost and
        // NXPPushLogRequest post to <analytics host>/client.all.secure.
        plain("/", this::log);
        plain("/client.all.secure", this::analytics);

        // The service as the SDK reads it from enterToy's result.service (NXPService.saveToyBaseInfo and the checks).
        service.addProperty("title", "");
        service.addProperty("clientId", "");
        service.addProperty("loginUIType", 0);
        service.addProperty("nxkATL", 0);
        service.add("useMemberships", new JsonArray());
        service.addProperty("policyApiVer", 1);
        service.addProperty("termsApiVer", 1);
        service.addProperty("buildVer", 2);
        service.addProperty("useTPA", 0);
        service.addProperty("useGbNpsn", 0);
        service.addProperty("useGbKrpc", 0);
        service.addProperty("useGbJppc", 0);
        service.addProperty("useGbArena", 0);
        service.addProperty("useRegionLock", 0);
        service.addProperty("useMimetor", 0);
        service.addProperty("useToyBanDialog", 0);
        service.addProperty("useArenaCSByRegion", 0);
        service.addProperty("usePlayNow", 0);
        service.addProperty("useNexonOTP", 0);
        service.addProperty("useExactAlarmActivation", 0);
        service.addProperty("networkCheckSampleRate", 0);
        JsonObject livestreamUsage = new JsonObject();
        livestreamUsage.addProperty("useIM", 0);
        service.add("livestreamUsage", livestreamUsage);
        JsonObject lorralorUsage = new JsonObject();
        lorralorUsage.addProperty("useStreaming", 0);
        lorralorUsage.addProperty("useSurvey", 0);
        lorralorUsage.addProperty("useScreenshot", 0);
        service.add("lorralorUsage", lorralorUsage);

        StorePaths.register(this);
        AuthPaths.register(this);
        CorePaths.register(this);
        PushPaths.register(this);
        WebPaths.register(this);
        PolicyPaths.register(this);
        SocialPaths.register(this);
        SurveyPaths.register(this);
        ProvidersPaths.register(this);
        TermsPaths.register(this);
        CommunityPaths.register(this);
        ArenaPaths.register(this);
        ConsolePaths.register(this);
        KrpcPaths.register(this);
        MigrationPaths.register(this);
        TurnstilePaths.register(this);
        PlayNowPaths.register(this);
    }

    /** The parameters of a URL's query, decoded. */
    static Map<String, String> query(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    void bolt(String path, BoltCrypto.Type answerCrypto, BoltHandler handler) {
        boltPaths.put(path, handler);
        boltAnswerCrypto.put(path, answerCrypto);
    }

    void plain(String path, PlainHandler handler) {
        plainPaths.put(path, handler);
    }

    // ---------------------------------------------------------------- life cycle

    /** Binds 127.0.0.1 on a free port and returns the base URL (no trailing slash). */
    public synchronized String start() {
        return start(0);
    }

    /** Binds 127.0.0.1 on the given port (0: a free one), as a server that comes back at its old address. */
    public synchronized String start(int port) {
        if (server != null) return baseUrl;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in cannot bind 127.0.0.1", e);
        }
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public String baseUrl() {
        return baseUrl;
    }

    // ---------------------------------------------------------------- switches and state for tests

    /** Service-wide maintenance: enterToy and every checkMaintenance answer the maintenance error. */
    public void setMaintenance(boolean on) {
        long now = System.currentTimeMillis();
        setMaintenance(on ? new Maintenance(1, 1, now, now + 60 * 60 * 1000L) : null);
    }

    public void setMaintenance(Maintenance maintenance) {
        this.serviceMaintenance = maintenance;
    }

    /** Maintenance of one game server, as checkMaintenance answers it for that game server code. */
    public void setMaintenance(String gameServerCode, boolean on) {
        long now = System.currentTimeMillis();
        if (on) serverMaintenance.put(gameServerCode, new Maintenance(1, 1, now, now + 60 * 60 * 1000L));
        else serverMaintenance.remove(gameServerCode);
    }

    public void setUseSimpleSignUp(boolean use) {
        this.simpleSignUp = use;
    }

    public boolean useSimpleSignUp() {
        return simpleSignUp;
    }

    /** The firewall blocks this client: every Bolt call answers 403 with TOYSERVER_WAF_IP_BLOCK. */
    public void setWafBlocked(boolean blocked) {
        this.wafBlocked = blocked;
    }

    public void setPlexLogging(boolean on) {
        this.plexLogging = on;
    }

    /** The country the server places the client in; without one, the device's country from the request. */
    public void setCountry(String country) {
        this.country = country;
    }

    /** The service info enterToy sends as result.service; tests may change its fields. */
    public JsonObject serviceInfo() {
        return service;
    }

    /** What a sign-in does: makes an account with a fresh npsn and token. */
    public Account newAccount() {
        long npsn = lastNpsn.incrementAndGet();
        Account account = new Account(npsn, newToken());
        accounts.put(npsn, account);
        return account;
    }

    public Account account(long npsn) {
        return accounts.get(npsn);
    }

    public List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** Makes every account's token expired: the next call with it answers TOYSERVER_TOKEN_EXPIRED. */
    public void expireTokens() {
        for (Account account : accounts.values()) account.tokenExpired = true;
    }

    /** How the SDK decrypts the answer of a Bolt path (to align with its request classes). */
    public void setAnswerCrypto(String path, String cryptoType) {
        boltAnswerCrypto.put(path, BoltCrypto.Type.valueOf(cryptoType));
    }

    /** The patch servers: puts a file into the app's resource patch (a new patch version) in the group. */
    public void putPatchFile(String appId, String group, String name, byte[] content) {
        socialPaths.putPatchFile(appId, group, name, content);
    }

    /** The patch servers: while held, each file asked for is held back until they are let go (false). */
    public void holdPatchFiles(boolean hold) {
        socialPaths.holdPatchFiles(hold);
    }

    /** The patch servers: the app's latest build number; an older build needs an update. */
    public void setLatestBuild(String appId, int build) {
        socialPaths.setLatestBuild(appId, build);
    }

    public StorePaths store() {
        return storePaths;
    }

    /** Everything received, in order. */
    public List<Received> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    public List<Received> received(String path) {
        List<Received> list = new ArrayList<>();
        for (Received request : received) if (request.path.equals(path)) list.add(request);
        return list;
    }

    /** Bodies posted to the log endpoint. */
    public List<String> logs() {
        return new ArrayList<>(logs);
    }

    /** Bodies posted to the analytics endpoint. */
    public List<String> analytics() {
        return new ArrayList<>(analytics);
    }

    // ---------------------------------------------------------------- Bolt handlers, one a path

    private JsonObject enterToy(BoltCall call) throws BoltError {
        if (call.npToken != null && !call.npToken.isEmpty()) requireAccount(call);
        Maintenance maintenance = serviceMaintenance;
        if (maintenance != null) throw maintenanceError(maintenance);

        // The stand-in serves the game that calls it: the service id it sends names the service.
        String serviceId = serviceId(call);
        if (serviceId != null && service.get("title").getAsString().isEmpty()) service.addProperty("title", "Service " + serviceId);
        if (serviceId != null && service.get("clientId").getAsString().isEmpty()) service.addProperty("clientId", serviceId);

        JsonObject result = new JsonObject();
        result.add("service", service.deepCopy());
        JsonObject insign = new JsonObject();
        insign.addProperty("useSimpleSignup", simpleSignUp ? 1 : 0);
        result.add("insign", insign);
        result.addProperty("country", country(call));
        JsonObject eve = new JsonObject();
        eve.addProperty("domain", baseUrl);
        eve.addProperty("gapi", baseUrl);
        result.add("eve", eve);
        result.add("termsAgree", TermsPaths.of(this).termsAgree(call.account));
        JsonObject endBanner = CommunityPaths.of(this).endingBanner();
        if (endBanner != null) result.add("endBanner", endBanner);
        result.addProperty("isPrivacyConsigned", false);
        result.addProperty("enablePlexLogging", plexLogging);
        result.addProperty("enableForcePingLogging", false);
        return result;
    }

    private JsonObject checkMaintenance(BoltCall call) throws BoltError {
        requireAccount(call);
        // The game server code travels in the Bolt header (set from Games.getGameServerCode).
        String gameServerCode = call.header("x-game-server-code");
        if (gameServerCode == null || gameServerCode.isEmpty()) {
            throw new BoltError("CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE", "no game server code");
        }
        Maintenance maintenance = serviceMaintenance != null ? serviceMaintenance : serverMaintenance.get(gameServerCode);
        if (maintenance != null) throw maintenanceError(maintenance);
        return new JsonObject();
    }

    private JsonObject createNPToken(BoltCall call) throws BoltError {
        Account account = accounts.get(call.npsn);
        if (account == null || call.npToken == null || !call.npToken.equals(account.npToken)) {
            throw new BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown account or token");
        }
        account.npToken = newToken();
        account.tokenExpired = false;
        JsonObject result = new JsonObject();
        result.addProperty("npToken", account.npToken);
        return result;
    }

    private JsonObject getCountry(BoltCall call) {
        JsonObject result = new JsonObject();
        result.addProperty("country", country(call));
        String mcc = call.param("mcc");
        result.addProperty("countryCode", mcc == null || mcc.isEmpty() ? 0 : Integer.parseInt(mcc));
        return result;
    }

    // ---------------------------------------------------------------- plain handlers

    private void log(Received request, HttpExchange exchange) throws IOException {
        logs.add(request.body);
        reply(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private void analytics(Received request, HttpExchange exchange) throws IOException {
        analytics.add(request.body);
        reply(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers for handlers

    private Account requireAccount(BoltCall call) throws BoltError {
        if (call.account == null) throw new BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        if (call.account.tokenExpired) throw new BoltError("TOYSERVER_TOKEN_EXPIRED", "token expired");
        return call.account;
    }

    private static BoltError maintenanceError(Maintenance maintenance) {
        JsonObject result = new JsonObject();
        result.add("maintenanceInfo", maintenance.toJson());
        return new BoltError("TOYSERVER_CONSOLE_MAINTENANCE", "under maintenance", result);
    }

    private String country(BoltCall call) {
        if (country != null) return country;
        String device = call.header("deviceCountry");
        return device == null ? "" : device;
    }

    private static String serviceId(BoltCall call) {
        String id = call.param("svcID");
        return id != null && !id.isEmpty() ? id : call.header("x-toy-service-id");
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The SDK's own code for an error name (from its NXToyErrorCode). */
    public static int errorCode(String name) {
        try {
            Class<?> codes = Class.forName(ERROR_CODES);
            for (Object constant : codes.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(name)) return (Integer) codes.getMethod("getCode").invoke(constant);
            }
            Class<?> authCodes = Class.forName(AUTH_ERROR_CODES);
            for (Object constant : authCodes.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(name)) return authCodes.getField("value").getInt(constant);
            }
            throw new IllegalStateException(ERROR_CODES + " has no " + name);
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new IllegalStateException("the stand-in answers the SDK's error codes; " + ERROR_CODES + " is needed", e);
        }
    }

    // ---------------------------------------------------------------- the frame

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Received request = read(exchange);
            received.add(request);
            BoltHandler boltHandler = boltPaths.get(request.path);
            PlainHandler plainHandler = plainPaths.getOrDefault(request.path, plainUnder(request.path));
            if (boltHandler != null) {
                answerBolt(request, boltHandler, exchange);
            } else if (plainHandler != null) {
                plainHandler.handle(request, exchange);
            } else {
                reply(exchange, 404, "text/plain; charset=utf-8",
                        ("no stand-in handler for " + request.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                reply(exchange, 500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException alreadyAnswered) {
                // the answer had begun; the connection closes below
            }
        } finally {
            exchange.close();
        }
    }

    /** A plain path registered as "<prefix>/*" answers every path under the prefix. */
    private PlainHandler plainUnder(String path) {
        for (Map.Entry<String, PlainHandler> entry : plainPaths.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("/*") && path.startsWith(key.substring(0, key.length() - 1))) return entry.getValue();
        }
        return null;
    }

    private static Received read(HttpExchange exchange) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        Headers requestHeaders = exchange.getRequestHeaders();
        for (Map.Entry<String, List<String>> header : requestHeaders.entrySet()) {
            if (!header.getValue().isEmpty()) headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        return new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), headers, body.toByteArray());
    }

    private void answerBolt(Received request, BoltHandler handler, HttpExchange exchange) throws Exception {
        if (wafBlocked) {
            JsonObject blocked = new JsonObject();
            blocked.addProperty("errorCode", errorCode("TOYSERVER_WAF_IP_BLOCK"));
            blocked.addProperty("errorText", "blocked by the firewall");
            blocked.addProperty("errorDetail", "TOYSERVER_WAF_IP_BLOCK");
            reply(exchange, 403, "application/json; charset=utf-8", GSON.toJson(blocked).getBytes(StandardCharsets.UTF_8));
            return;
        }
        long npsn = parseNpsn(request.header("npsn"));

        // The body and npparams are encrypted the same way (the request's crypto type, keyed by its npsn).
        Decrypted body = decryptJson(request.rawBody, npsn, null);
        String npparamsHex = request.header("npparams");
        Decrypted npparams = npparamsHex == null || npparamsHex.isEmpty() ? new Decrypted(null, new JsonObject())
                : decryptJson(BoltCrypto.hexToBytes(npparamsHex), npsn, body.type);
        request.body = GSON.toJson(body.json);
        request.npparams = npparams.json;
        request.cryptoType = String.valueOf(body.type != null ? body.type : npparams.type);

        JsonElement token = npparams.json.get("npToken");
        String npToken = token == null || token.isJsonNull() ? null : token.getAsString();
        Account account = null;
        if (npToken != null && !npToken.isEmpty()) {
            for (Account candidate : accounts.values()) if (npToken.equals(candidate.npToken)) account = candidate;
        }

        JsonObject envelope = new JsonObject();
        try {
            JsonObject result = handler.handle(new BoltCall(request, body.json, npparams.json, npsn, npToken, account));
            envelope.addProperty("errorCode", 0);
            envelope.addProperty("errorText", "");
            envelope.addProperty("errorDetail", "");
            envelope.add("result", result == null ? new JsonObject() : result);
        } catch (BoltError error) {
            envelope.addProperty("errorCode", errorCode(error.codeName));
            envelope.addProperty("errorText", error.getMessage());
            envelope.addProperty("errorDetail", error.codeName);
            envelope.add("result", error.result);
        }
        request.answer = GSON.toJson(envelope);

        BoltCrypto.Type answerCrypto = boltAnswerCrypto.getOrDefault(request.path, BoltCrypto.Type.COMMON);
        byte[] answer = BoltCrypto.encryptFor(answerCrypto, request.answer.getBytes(StandardCharsets.UTF_8), npsn);
        reply(exchange, 200, answerCrypto == BoltCrypto.Type.NONE ? "application/json; charset=utf-8"
                : "application/octet-stream", answer);
    }

    private static final class Decrypted {
        final BoltCrypto.Type type;
        final JsonObject json;

        Decrypted(BoltCrypto.Type type, JsonObject json) {
            this.type = type;
            this.json = json;
        }
    }

    /**
     * The request does not say its crypto type on the wire, so each the SDK can use is tried (plain JSON first, the
     * one that worked for the body next); the one that gives a JSON object is it. An empty body is an empty object.
     */
    private static Decrypted decryptJson(byte[] data, long npsn, BoltCrypto.Type first) {
        if (data.length == 0) return new Decrypted(null, new JsonObject());
        List<BoltCrypto.Type> order = new ArrayList<>();
        if (first != null) order.add(first);
        for (BoltCrypto.Type type : new BoltCrypto.Type[] {BoltCrypto.Type.NONE, BoltCrypto.Type.COMMON, BoltCrypto.Type.PRIVATE}) {
            if (!order.contains(type)) order.add(type);
        }
        for (BoltCrypto.Type type : order) {
            try {
                JsonElement json = JsonParser.parseString(BoltCrypto.utf8(BoltCrypto.decryptFrom(type, data, npsn)));
                if (json.isJsonObject()) return new Decrypted(type, json.getAsJsonObject());
            } catch (Exception ignored) {
                // not this type
            }
        }
        throw new IllegalArgumentException("Bolt data is neither plain JSON nor COMMON/PRIVATE encrypted JSON (npsn " + npsn + ")");
    }

    private static long parseNpsn(String header) {
        try {
            return header == null || header.isEmpty() ? 0 : Long.parseLong(header.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
