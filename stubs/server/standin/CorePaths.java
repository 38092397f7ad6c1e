// Stand-in for the game's servers: the core layer's paths (SDK keys, marketing event keys).
package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The core layer's Bolt paths. State lives in memory, one set a stand-in: the SDK's API keys of the service and
 * the marketing settings (tool and event keys) the console would hold.
 */
public final class CorePaths {
    private static final Map<ToyServerStandIn, CorePaths> OF = new WeakHashMap<>();

    private final Map<String, String> sdkKeys = new ConcurrentHashMap<>();
    private final Map<String, String> eventKeys = new ConcurrentHashMap<>();
    private volatile String marketingTool = "";

    private CorePaths() {
    }

    static void register(ToyServerStandIn server) {
        CorePaths paths = new CorePaths();
        synchronized (OF) {
            OF.put(server, paths);
        }
        server.bolt("/sdk/getSdkKeys.nx", BoltCrypto.Type.COMMON, paths::getSdkKeys);
        server.bolt("/sdk/getEventKeys.nx", BoltCrypto.Type.COMMON, paths::getEventKeys);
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

    /** The marketing tools the service uses (e.g. "adjust,nxlog") and its event keys (event title to key). */
    public void setMarketing(String tool, Map<String, String> keys) {
        marketingTool = tool;
        eventKeys.clear();
        eventKeys.putAll(keys);
    }

    private JsonObject getSdkKeys(ToyServerStandIn.BoltCall call) {
        JsonObject keys = new JsonObject();
        for (Map.Entry<String, String> key : sdkKeys.entrySet()) keys.addProperty(key.getKey(), key.getValue());
        JsonObject result = new JsonObject();
        result.add("apiKeys", keys);
        return result;
    }

    private JsonObject getEventKeys(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (marketingTool.isEmpty()) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "no marketing settings for this service");
        JsonObject result = new JsonObject();
        result.addProperty("marketingTool", marketingTool);
        JsonObject keys = new JsonObject();
        for (Map.Entry<String, String> key : eventKeys.entrySet()) keys.addProperty(key.getKey(), key.getValue());
        result.add("eventKeys", keys);
        return result;
    }
}
