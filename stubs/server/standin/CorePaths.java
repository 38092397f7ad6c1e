// Stand-in for the game's servers: the core layer's paths (SDK keys, marketing event keys).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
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
