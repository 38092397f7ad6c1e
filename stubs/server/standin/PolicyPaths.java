package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.LinkedHashMap;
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
    /** The older service menus by group: title and items [{code, title, meta}]. */
    private final Map<Integer, JsonObject> basePlates = new ConcurrentHashMap<>();
    /** The service's policies by type (1 phone number, 2 e-mail, 3 funds settlement, 4 ad push, 5 night push). */
    private final Map<Integer, JsonObject> policies = new ConcurrentHashMap<>();
    /** The game's own push policies by key: name and category. */
    private final Map<String, JsonObject> gamePushPolicies = new LinkedHashMap<>();
    /** What each account set, by npsn. */
    private final Map<Long, Consents> consents = new ConcurrentHashMap<>();

    /** One account's consents as it set them. */
    public static final class Consents {
        /** Policy status by type: 0 never set, 1 agreed, 2 withdrawn (funds settlement: 1 adult, 2 to ask). */
        public final Map<Integer, Integer> status = new ConcurrentHashMap<>();
        public volatile String phoneNumber;
        public volatile String emailId;
        public volatile String birth;
        /** Push policies by key ("1" ad, "2" night, the game's keys); null before the first save. */
        public volatile Map<String, Boolean> push;
    }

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
        server.bolt("/sdk/getBasePlate.nx", BoltCrypto.Type.COMMON, paths::getBasePlate);
        // Policies (Bolt): the list, the phone number (SMS) and e-mail consents, the purchase limit for minors.
        server.bolt("/sdk/getPolicyList.nx", BoltCrypto.Type.COMMON, paths::getPolicyList);
        for (String action : new String[]{"get", "put", "delete"}) {
            server.bolt("/sdk/" + action + "PhoneNumberPolicy.nx", BoltCrypto.Type.PRIVATE, call -> paths.consent(call, 1, action, "phoneNumber"));
            server.bolt("/sdk/" + action + "EmailPolicy.nx", BoltCrypto.Type.PRIVATE, call -> paths.consent(call, 2, action, "emailId"));
        }
        server.bolt("/sdk/getFundsSettlementPolicy.nx", BoltCrypto.Type.PRIVATE, paths::getFundsSettlementPolicy);
        server.bolt("/sdk/putFundsSettlementPolicy.nx", BoltCrypto.Type.PRIVATE, paths::putFundsSettlementPolicy);
        // Push policies (ServerType.Push, JSON): GET /sdk/push/policy/{svcID}/{npToken}, POST /sdk/push/policy.
        server.plain("/sdk/push/policy", paths::postPushPolicy);
        server.plain("/sdk/push/policy/*", paths::getPushPolicy);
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

    /** Adds an item (code, title, meta as JSON or null) to a group's older service menu, titled as given. */
    public void addBasePlateItem(int group, String plateTitle, String code, String title, JsonObject meta) {
        JsonObject plate = basePlates.computeIfAbsent(group, g -> {
            JsonObject made = new JsonObject();
            made.add("items", new JsonArray());
            return made;
        });
        plate.addProperty("title", plateTitle);
        JsonObject item = new JsonObject();
        item.addProperty("code", code);
        item.addProperty("title", title);
        item.add("meta", meta == null ? new JsonObject() : meta.deepCopy());
        plate.getAsJsonArray("items").add(item);
    }

    /** The service has a policy of the type (see policies), linked to the given terms. */
    public void addPolicy(int type, String title, int... termIds) {
        JsonObject policy = new JsonObject();
        policy.addProperty("type", type);
        policy.addProperty("title", title);
        JsonArray terms = new JsonArray();
        for (int termId : termIds) {
            JsonObject term = new JsonObject();
            term.addProperty("termID", termId);
            terms.add(term);
        }
        policy.add("termsList", terms);
        policies.put(type, policy);
    }

    /** The game has its own push policy under the key, listed in the category. */
    public synchronized void addGamePushPolicy(String key, String name, String categoryId, String categoryName) {
        JsonObject policy = new JsonObject();
        policy.addProperty("name", name);
        JsonObject category = new JsonObject();
        category.addProperty("id", categoryId);
        category.addProperty("name", categoryName);
        policy.add("category", category);
        gamePushPolicies.put(key, policy);
    }

    /** What the account set (never null). */
    public Consents consents(long npsn) {
        return consents.computeIfAbsent(npsn, n -> new Consents());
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

    // ---------------------------------------------------------------- push policy handlers

    private void getPushPolicy(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String[] parts = request.path.split("/");
        ToyServerStandIn.Account account = accountOf(parts.length > 0 ? parts[parts.length - 1] : "");
        if (account == null) {
            pushError(exchange, 401, ToyServerStandIn.errorCode("TOYSERVER_AUTH_NOT_VALID"), "unknown npToken");
            return;
        }
        Map<String, Boolean> push = consents(account.npsn).push;
        if (push == null) {
            // the push server's "Not registered Npsn": nothing was saved for this user yet
            pushError(exchange, 404, 30000, "Not registered Npsn");
            return;
        }
        JsonObject toy = new JsonObject();
        JsonObject kind = new JsonObject();
        for (Map.Entry<String, Boolean> entry : push.entrySet()) {
            String key = entry.getKey();
            JsonObject policy;
            if (key.equals("1") || key.equals("2")) {
                policy = new JsonObject();
                policy.addProperty("name", key.equals("1") ? "Ad push" : "Night push");
                policy.addProperty("enable", entry.getValue());
                toy.add(key, policy);
            } else {
                synchronized (this) {
                    JsonObject known = gamePushPolicies.get(key);
                    policy = known == null ? new JsonObject() : known.deepCopy();
                }
                policy.addProperty("enable", entry.getValue());
                kind.add(key, policy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("push", wrapPolicies(toy));
        answer.add("kind", wrapPolicies(kind));
        reply(exchange, 200, answer.toString());
    }

    private static JsonObject wrapPolicies(JsonObject byKey) {
        JsonObject wrap = new JsonObject();
        wrap.add("policies", byKey);
        return wrap;
    }

    /** {svcID, npToken, udid, platform, push: {"1": bool, "2": bool}, kind: {key: bool}}: saves what it names. */
    private void postPushPolicy(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(request.body == null ? "" : request.body).getAsJsonObject();
        } catch (RuntimeException notJson) {
            pushError(exchange, 400, 120010, "parameter is invalid");
            return;
        }
        ToyServerStandIn.Account account = accountOf(body.has("npToken") ? body.get("npToken").getAsString() : "");
        if (account == null) {
            pushError(exchange, 401, ToyServerStandIn.errorCode("TOYSERVER_AUTH_NOT_VALID"), "unknown npToken");
            return;
        }
        Consents consents = consents(account.npsn);
        Map<String, Boolean> push = consents.push == null ? new LinkedHashMap<>() : new LinkedHashMap<>(consents.push);
        for (String group : new String[]{"push", "kind"}) {
            if (!body.has(group) || !body.get(group).isJsonObject()) continue;
            for (Map.Entry<String, JsonElement> entry : body.getAsJsonObject(group).entrySet()) {
                push.put(entry.getKey(), entry.getValue().getAsBoolean());
            }
        }
        // night push can't be on while ad push is off
        if (Boolean.TRUE.equals(push.get("2")) && !Boolean.TRUE.equals(push.get("1"))) {
            pushError(exchange, 400, 120005, "Cannot turn on the night push setting when the ad push setting is disabled.");
            return;
        }
        consents.push = push;
        reply(exchange, 200, "{}");
    }

    private ToyServerStandIn.Account accountOf(String npToken) {
        for (ToyServerStandIn.Account account : server.accounts()) {
            if (account.npToken.equals(npToken)) return account;
        }
        return null;
    }

    private static void pushError(HttpExchange exchange, int status, int code, String text) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("error", text);
        error.addProperty("errorDescription", text);
        reply(exchange, status, error.toString());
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
    private static ToyServerStandIn.Account requireAccount(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        if (call.account.tokenExpired) throw new ToyServerStandIn.BoltError("TOYSERVER_TOKEN_EXPIRED", "token expired");
        return call.account;
    }

    /** A policy of the service with the account's status; push statuses come from the saved push policies. */
    private JsonObject policyOf(JsonObject policy, Consents consents) {
        JsonObject out = policy.deepCopy();
        int type = policy.get("type").getAsInt();
        int status;
        if (type == 4 || type == 5) {
            Map<String, Boolean> push = consents.push;
            Boolean enabled = push == null ? null : push.get(type == 4 ? "1" : "2");
            status = enabled == null ? 0 : enabled ? 1 : 2;
        } else if (type == 3) {
            // funds settlement: to ask (2) until an adult's birth was sent
            status = consents.status.getOrDefault(3, 2);
        } else {
            status = consents.status.getOrDefault(type, 0);
        }
        out.addProperty("status", status);
        out.addProperty("agreeToast", 1);
        out.addProperty("disagreeToast", 1);
        return out;
    }

    private JsonObject getBasePlate(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String group = call.param("group");
        JsonObject plate = null;
        try {
            plate = group == null ? null : basePlates.get(Integer.parseInt(group));
        } catch (NumberFormatException ignored) {
            // not a group number: no menu
        }
        if (plate == null) throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "no service menu for group " + group);
        JsonObject result = plate.deepCopy();
        result.addProperty("group", Integer.parseInt(group));
        return result;
    }

    private JsonObject getPolicyList(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        Consents consents = consents(requireAccount(call).npsn);
        JsonArray list = new JsonArray();
        policies.keySet().stream().sorted().forEach(type -> list.add(policyOf(policies.get(type), consents)));
        JsonObject result = new JsonObject();
        result.add("policyList", list);
        return result;
    }

    /** get, put (agree) or delete (withdraw) the consent of a phone number (type 1) or an e-mail address (type 2). */
    private JsonObject consent(ToyServerStandIn.BoltCall call, int type, String action, String field) throws ToyServerStandIn.BoltError {
        Consents consents = consents(requireAccount(call).npsn);
        JsonObject policy = policies.get(type);
        if (policy == null) throw new ToyServerStandIn.BoltError("CODE_POLICY_SETTING_NOT_FOUND", "the service has no such policy");
        String value = call.param(field);
        if (!action.equals("get")) {
            if (type == 1 && action.equals("put") && (value == null || value.isEmpty())) {
                throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "no " + field);
            }
            if (type == 2 && (value == null || value.isEmpty())) {
                throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "no " + field);
            }
            consents.status.put(type, action.equals("put") ? 1 : 2);
            if (type == 1) consents.phoneNumber = action.equals("put") ? value : null;
            else consents.emailId = action.equals("put") ? value : null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("isSubscription", consents.status.getOrDefault(type, 0));
        result.add("policy", policyOf(policy, consents));
        return result;
    }

    private JsonObject getFundsSettlementPolicy(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        Consents consents = consents(requireAccount(call).npsn);
        JsonObject result = new JsonObject();
        JsonObject policy = policies.get(3);
        // a service without the purchase limit answers no policy
        if (policy != null) result.add("policy", policyOf(policy, consents));
        result.addProperty("isSubscription", consents.status.getOrDefault(3, 0));
        return result;
    }

    /** birth: year and month as "yyyyM" or "yyyyMM"; an adult (18 or over) is not asked again, a minor is. */
    private JsonObject putFundsSettlementPolicy(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        Consents consents = consents(requireAccount(call).npsn);
        JsonObject policy = policies.get(3);
        if (policy == null) throw new ToyServerStandIn.BoltError("CODE_POLICY_SETTING_NOT_FOUND", "the service has no purchase limit");
        String birth = call.param("birth");
        YearMonth born;
        try {
            born = YearMonth.of(Integer.parseInt(birth.substring(0, 4)), Integer.parseInt(birth.substring(4)));
        } catch (RuntimeException invalid) {
            throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "birth must be the year and month");
        }
        YearMonth now = YearMonth.now();
        if (born.isAfter(now)) throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "birth lies in the future");
        boolean adult = !born.plusYears(18).isAfter(now);
        consents.birth = birth;
        consents.status.put(3, adult ? 1 : 2);
        JsonObject result = new JsonObject();
        result.add("policy", policyOf(policy, consents));
        result.addProperty("isSubscription", adult ? 1 : 2);
        return result;
    }
}
