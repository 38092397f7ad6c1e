package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
    }

    /** The policy paths of a stand-in. */
    public static PolicyPaths of(ToyServerStandIn server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    // ---------------------------------------------------------------- state for tests

    /** The game's age rating and publisher as getGameInfo answers them (the title is the service's). */
    public void setGameInfo(String ageRating, String companyName, String companyNo) {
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

    // ---------------------------------------------------------------- Bolt handlers

    private JsonObject getGameInfo(ToyServerStandIn.BoltCall call) {
        JsonObject result = gameInfo.deepCopy();
        result.addProperty("title", server.serviceInfo().get("title").getAsString());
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
