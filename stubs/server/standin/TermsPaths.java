package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in's paths of the terms and the open-API consent: the service's terms, each account's answers to them
 * (enterToy reports them as termsAgree), the agreement requests, the identity verification token, the terms' pages
 * and the open-API policy state of each account. All of it is kept in memory from what was set and sent.
 */
public final class TermsPaths {
    private static final Map<ToyServerStandIn, TermsPaths> BY_SERVER = new WeakHashMap<>();

    /** The service's terms in the order they are listed. */
    private final List<JsonObject> terms = new CopyOnWriteArrayList<>();
    /** npsn to (termID to isAgree: 1 agreed, 2 declined). */
    private final Map<Long, Map<Integer, Integer>> answers = new ConcurrentHashMap<>();
    /** npsn to the open-API policy state (1 consents, 2 does not; 0 or absent: never set). */
    private final Map<Long, Integer> openApiStates = new ConcurrentHashMap<>();
    /** npsn to the identity verification states handed out. */
    private final Map<Long, List<String>> verificationStates = new ConcurrentHashMap<>();

    private TermsPaths() {
    }

    static void register(ToyServerStandIn server) {
        TermsPaths paths = new TermsPaths();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, paths);
        }
        server.bolt("/sdk/getTermsListByGameToken.nx", BoltCrypto.Type.COMMON, paths::getTermsListByGameToken);
        server.bolt("/sdk/agreeTerms.nx", BoltCrypto.Type.COMMON, call -> paths.agree(call, true));
        server.bolt("/sdk/agreeTermsWithoutUpdateToyToken.nx", BoltCrypto.Type.COMMON, call -> paths.agree(call, false));
        server.bolt("/sdk/encryptForIdentityVerification.nx", BoltCrypto.Type.COMMON, paths::encryptForIdentityVerification);
        server.bolt("/sdk/getNxOpenApiPolicy.nx", BoltCrypto.Type.PRIVATE, paths::getNxOpenApiPolicy);
        server.bolt("/sdk/putNxOpenApiPolicy.nx", BoltCrypto.Type.PRIVATE, paths::putNxOpenApiPolicy);
        // Page server: <Page>/term/<id> (and /term/text/<id>), a term's page.
        server.plain("/term/*", paths::termPage);
    }

    /** The terms paths of a stand-in. */
    public static TermsPaths of(ToyServerStandIn server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- state for tests

    /**
     * Adds a term every account is asked to answer: required or optional, shown by the GDPR flow or the classic
     * one, under the given parent (0: none), with its types (e.g. "parentaliv", "adToast").
     */
    public void addTerm(int termId, String title, boolean optional, boolean gdpr, int parentTermId, String... types) {
        JsonObject term = new JsonObject();
        term.addProperty("termID", termId);
        term.addProperty("title", title);
        term.addProperty("optional", optional ? 1 : 0);
        term.addProperty("exposureType", gdpr ? "GDPR" : "NORMAL");
        term.addProperty("pTermsID", parentTermId);
        JsonArray typeArray = new JsonArray();
        for (String type : types) typeArray.add(type);
        term.add("type", typeArray);
        term.add("cTermsID", new JsonArray());
        if (parentTermId != 0) {
            for (JsonObject parent : terms) {
                if (parent.get("termID").getAsInt() == parentTermId) parent.getAsJsonArray("cTermsID").add(termId);
            }
        }
        terms.add(term);
    }

    /** What the account answered: termID to isAgree (1 agreed, 2 declined). */
    public Map<Integer, Integer> answers(long npsn) {
        return new TreeMap<>(answers.getOrDefault(npsn, new ConcurrentHashMap<>()));
    }

    /** The account's open-API policy state: 1 consents, 2 does not, 0 never set. */
    public int openApiState(long npsn) {
        return openApiStates.getOrDefault(npsn, 0);
    }

    /** The service's terms with the account's answers (0 where it has none); empty without an account. */
    public JsonArray termsAgree(ToyServerStandIn.Account account) {
        JsonArray list = new JsonArray();
        if (account == null) return list;
        Map<Integer, Integer> answered = answers.getOrDefault(account.npsn, new ConcurrentHashMap<>());
        for (JsonObject term : terms) {
            JsonObject copy = term.deepCopy();
            copy.addProperty("isAgree", answered.getOrDefault(term.get("termID").getAsInt(), 0));
            list.add(copy);
        }
        return list;
    }

    // ---------------------------------------------------------------- handlers

    /** The page of the term the path names: its title; 404 for a term the service does not list. */
    private void termPage(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String id = request.path.substring(request.path.lastIndexOf('/') + 1);
        for (JsonObject term : terms) {
            if (term.get("termID").getAsString().equals(id)) {
                String html = "<html><head><title>" + term.get("title").getAsString() + "</title></head><body><h1 id=\"term\">"
                        + term.get("title").getAsString() + "</h1><p id=\"termID\">" + id + "</p></body></html>";
                ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        ToyServerStandIn.reply(exchange, 404, "text/plain; charset=utf-8", ("no term " + id).getBytes(StandardCharsets.UTF_8));
    }

    private static ToyServerStandIn.Account requireAccount(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        if (call.account.tokenExpired) throw new ToyServerStandIn.BoltError("TOYSERVER_TOKEN_EXPIRED", "token expired");
        return call.account;
    }

    private JsonObject getTermsListByGameToken(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        JsonObject result = new JsonObject();
        result.add("termsAgree", termsAgree(requireAccount(call)));
        return result;
    }

    /** Keeps the answers sent; agreeTerms also issues the account a new npToken, the other keeps it. */
    private JsonObject agree(ToyServerStandIn.BoltCall call, boolean updateToken) throws ToyServerStandIn.BoltError {
        ToyServerStandIn.Account account = requireAccount(call);
        JsonElement sent = call.body.get("terms");
        if (sent == null || !sent.isJsonArray()) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "no terms");
        Map<Integer, Integer> answered = answers.computeIfAbsent(account.npsn, n -> new ConcurrentHashMap<>());
        for (JsonElement element : sent.getAsJsonArray()) {
            JsonObject answer = element.getAsJsonObject();
            int isAgree = answer.get("isAgree").getAsInt();
            if (isAgree != 0) answered.put(answer.get("termID").getAsInt(), isAgree);
        }
        if (updateToken) account.npToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject result = new JsonObject();
        result.addProperty("npToken", account.npToken);
        return result;
    }

    private JsonObject encryptForIdentityVerification(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        ToyServerStandIn.Account account = requireAccount(call);
        String state = account.npsn + "-" + UUID.randomUUID();
        verificationStates.computeIfAbsent(account.npsn, n -> new CopyOnWriteArrayList<>()).add(state);
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        result.addProperty("webToken", UUID.randomUUID().toString().replace("-", ""));
        return result;
    }

    private JsonObject getNxOpenApiPolicy(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        ToyServerStandIn.Account account = requireAccount(call);
        JsonObject result = new JsonObject();
        result.addProperty("state", openApiState(account.npsn));
        return result;
    }

    private JsonObject putNxOpenApiPolicy(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        ToyServerStandIn.Account account = requireAccount(call);
        String state = call.param("state");
        if (state == null || !(state.equals("1") || state.equals("2"))) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "state must be 1 or 2");
        }
        openApiStates.put(account.npsn, Integer.parseInt(state));
        JsonObject result = new JsonObject();
        result.addProperty("state", Integer.parseInt(state));
        return result;
    }
}
