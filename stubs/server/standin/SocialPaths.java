package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kakao social paths: links of a social member id (memType, memID) to an account, and guild chats (by world and
 * guild id) with their members, in memory. The patch servers of the patch library (its static and API hosts, reached
 * as "<stand-in>/<host>/<path>"): each app's latest build and its resource patch, in memory.
 */
final class SocialPaths {
    /** "memType:memID" to the npsn of the account it is linked to. */
    private final Map<String, Long> links = new ConcurrentHashMap<>();
    /** "memType:memberKey" to the "memType:memID" it was linked with: an unlink may name either. */
    private final Map<String, String> memberKeys = new ConcurrentHashMap<>();
    /** "worldId/guildId" to the guild chat. */
    private final Map<String, GuildChat> guildChats = new ConcurrentHashMap<>();

    private static final class GuildChat {
        final String name;
        final String ownerAccountId;
        /** Kakao account id (guidAccountId) to the member's npsn. */
        final Map<String, Long> members = new ConcurrentHashMap<>();
        int messages;

        GuildChat(String name, String ownerAccountId) {
            this.name = name;
            this.ownerAccountId = ownerAccountId;
        }
    }

    /** App id to the app at the patch servers. */
    private final Map<String, PatchApp> patchApps = new ConcurrentHashMap<>();
    private boolean patchFilesHeld;

    private static final class PatchApp {
        volatile int latestBuild;
        /** Goes up with each file put in: the files as they are now are the patch of this version. */
        volatile int patchVersion;
        /** File name to its group and content. */
        final Map<String, String> groups = new TreeMap<>();
        final Map<String, byte[]> contents = new TreeMap<>();
    }

    static void register(ToyServerStandIn server) {
        SocialPaths paths = new SocialPaths();
        server.socialPaths = paths;
        server.plain("/static.patch.example/*", paths::patchStatic);
        server.plain("/api.patch.example/*", paths::patchApi);
        server.bolt("/sdk/validateLinkMemIDtoNPSN.nx", BoltCrypto.Type.COMMON, paths::validateLink);
        server.bolt("/sdk/linkMemIDtoNPSN.nx", BoltCrypto.Type.COMMON, paths::link);
        server.bolt("/sdk/unlinkMemIDtoNPSN.nx", BoltCrypto.Type.COMMON, paths::unlink);
        server.bolt("/sdk/validateNPSNtoLinkMemID.nx", BoltCrypto.Type.COMMON, paths::validateLinked);
        server.bolt("/sdk/getNPSNs.nx", BoltCrypto.Type.COMMON, paths::npsns);
        server.bolt("/sdk/kakao/createGuildChat.nx", BoltCrypto.Type.COMMON, paths::createGuildChat);
        server.bolt("/sdk/kakao/joinGuildChat.nx", BoltCrypto.Type.COMMON, paths::joinGuildChat);
        server.bolt("/sdk/kakao/leaveGuildChat.nx", BoltCrypto.Type.COMMON, paths::leaveGuildChat);
        server.bolt("/sdk/kakao/deleteGuildChat.nx", BoltCrypto.Type.COMMON, paths::deleteGuildChat);
        server.bolt("/sdk/kakao/updateGuildChatProfile.nx", BoltCrypto.Type.COMMON, paths::memberOnly);
        server.bolt("/sdk/kakao/sendGuildChatFeedMessage.nx", BoltCrypto.Type.COMMON, paths::sendMessage);
        server.bolt("/sdk/kakao/sendGuildChatTemplateMessage.nx", BoltCrypto.Type.COMMON, paths::sendMessage);
        server.bolt("/sdk/kakao/kickFromGuildChat.nx", BoltCrypto.Type.COMMON, paths::kick);
    }

    // ---------------------------------------------------------------- links

    /** May this member id be linked to the caller's account? Not when it is linked to another account. */
    private JsonObject validateLink(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        long npsn = account(call);
        Long linked = links.get(member(call, call.param("memID")));
        if (linked != null && linked != npsn) throw new ToyServerStandIn.BoltError("INVALID_NPSN", "linked to another account");
        return new JsonObject();
    }

    /** Links the member id to the caller's account, in place of the account's earlier link of that type. */
    private JsonObject link(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        long npsn = account(call);
        String key = member(call, call.param("memID"));
        Long linked = links.get(key);
        if (linked != null && linked != npsn) throw new ToyServerStandIn.BoltError("INVALID_NPSN", "linked to another account");
        String prefix = call.param("memType") + ":";
        links.entrySet().removeIf(e -> e.getKey().startsWith(prefix) && e.getValue() == npsn);
        links.put(key, npsn);
        String memberKey = call.param("memberKey");
        if (memberKey != null && !memberKey.isEmpty()) memberKeys.put(member(call, memberKey), key);
        return new JsonObject();
    }

    private JsonObject unlink(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        long npsn = account(call);
        String key = member(call, call.param("memID"));
        if (!links.containsKey(key) && memberKeys.containsKey(key)) key = memberKeys.get(key);
        Long linked = links.get(key);
        if (linked == null || linked != npsn) throw new ToyServerStandIn.BoltError("KAKAO_NOT_CONNECTED", "not linked to this account");
        links.remove(key);
        return new JsonObject();
    }

    /** Is the member id the one linked to the caller's account? */
    private JsonObject validateLinked(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        long npsn = account(call);
        Long linked = links.get(member(call, call.param("memID")));
        if (linked == null) {
            String prefix = call.param("memType") + ":";
            boolean accountLinked = links.entrySet().stream().anyMatch(e -> e.getKey().startsWith(prefix) && e.getValue() == npsn);
            if (!accountLinked) throw new ToyServerStandIn.BoltError("KAKAO_NOT_CONNECTED", "no link");
            throw new ToyServerStandIn.BoltError("INVALID_NPSN", "the account is linked to another member");
        }
        if (linked != npsn) throw new ToyServerStandIn.BoltError("INVALID_NPSN", "linked to another account");
        return new JsonObject();
    }

    /** The npsn of each member id sent (0 when not linked), and the linked ones by member id. */
    private JsonObject npsns(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        account(call);
        JsonArray npsns = new JsonArray();
        JsonObject linkWithSNS = new JsonObject();
        JsonElement ids = call.body.get("memIDs");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                Long npsn = links.get(member(call, id.getAsString()));
                npsns.add(npsn == null ? 0 : npsn);
                if (npsn != null) {
                    JsonArray linked = new JsonArray();
                    linked.add(npsn);
                    linkWithSNS.add(id.getAsString(), linked);
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("npSNs", npsns);
        result.add("linkWithSNS", linkWithSNS);
        return result;
    }

    // ---------------------------------------------------------------- guild chats

    private JsonObject createGuildChat(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        long npsn = account(call);
        String key = guild(call);
        String accountId = required(call, "guidAccountId");
        GuildChat chat = new GuildChat(required(call, "guildName"), accountId);
        if (guildChats.putIfAbsent(key, chat) != null) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "the guild has a chat");
        chat.members.put(accountId, npsn);
        return new JsonObject();
    }

    private JsonObject joinGuildChat(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        long npsn = account(call);
        chat(call).members.put(required(call, "guidAccountId"), npsn);
        return new JsonObject();
    }

    private JsonObject leaveGuildChat(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        GuildChat chat = member(call);
        chat.members.remove(call.param("guidAccountId"));
        return new JsonObject();
    }

    private JsonObject deleteGuildChat(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        owner(call);
        guildChats.remove(guild(call));
        return new JsonObject();
    }

    private JsonObject memberOnly(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        member(call);
        return new JsonObject();
    }

    private JsonObject sendMessage(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        member(call).messages++;
        return new JsonObject();
    }

    /** The owner removes the member whose account is the npsn sent. */
    private JsonObject kick(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        GuildChat chat = owner(call);
        long kicked = Long.parseLong(required(call, "npsn"));
        if (!chat.members.values().removeIf(npsn -> npsn == kicked)) {
            throw new ToyServerStandIn.BoltError("INVALID_NPSN", "not a member");
        }
        return new JsonObject();
    }

    // ---------------------------------------------------------------- helpers

    private static long account(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        if (call.account.tokenExpired) throw new ToyServerStandIn.BoltError("TOYSERVER_TOKEN_EXPIRED", "token expired");
        return call.account.npsn;
    }

    private static String member(ToyServerStandIn.BoltCall call, String memID) throws ToyServerStandIn.BoltError {
        if (memID == null || memID.isEmpty()) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "memID is needed");
        return call.param("memType") + ":" + memID;
    }

    private static String required(ToyServerStandIn.BoltCall call, String name) throws ToyServerStandIn.BoltError {
        String value = call.param(name);
        if (value == null || value.isEmpty()) throw new ToyServerStandIn.BoltError("INVALID_ARGS", name + " is needed");
        return value;
    }

    private static String guild(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String world = call.param("worldId");
        return (world == null ? "" : world) + "/" + required(call, "guildId");
    }

    private GuildChat chat(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        account(call);
        GuildChat chat = guildChats.get(guild(call));
        if (chat == null) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "the guild has no chat");
        return chat;
    }

    private GuildChat member(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        GuildChat chat = chat(call);
        if (!chat.members.containsKey(required(call, "guidAccountId"))) {
            throw new ToyServerStandIn.BoltError("KAKAO_SERVER_NO_PERMISSION", "not a member of the guild chat");
        }
        return chat;
    }

    private GuildChat owner(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        GuildChat chat = member(call);
        if (!chat.ownerAccountId.equals(call.param("guidAccountId"))) {
            throw new ToyServerStandIn.BoltError("KAKAO_SERVER_NO_PERMISSION", "only the owner may");
        }
        return chat;
    }

    // ---------------------------------------------------------------- patch servers

    /** Puts a file into the app's patch (a new patch version); the app is known to the patch servers from then on. */
    synchronized void putPatchFile(String appId, String group, String name, byte[] content) {
        PatchApp app = patchApps.computeIfAbsent(appId, id -> new PatchApp());
        synchronized (app) {
            app.groups.put(name, group);
            app.contents.put(name, content);
            app.patchVersion++;
        }
    }

    /** While held, the patch servers hold back each file they are asked for until they are let go. */
    synchronized void holdPatchFiles(boolean hold) {
        patchFilesHeld = hold;
        notifyAll();
    }

    private synchronized void awaitPatchFiles() {
        long end = System.currentTimeMillis() + 20000;
        while (patchFilesHeld && System.currentTimeMillis() < end) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void setLatestBuild(String appId, int build) {
        patchApps.computeIfAbsent(appId, id -> new PatchApp()).latestBuild = build;
    }

    /**
     * POST /api.patch.example/patch/v1.1/version-check: the app (market_game_id) its latest build and its patch, with
     * the manifest's URL at the static host.
     */
    private void patchApi(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (!request.path.equals("/api.patch.example/patch/v1.1/version-check")) {
            notFound(exchange);
            return;
        }
        JsonElement game = JsonParser.parseString(request.body.isEmpty() ? "{}" : request.body).getAsJsonObject().get("market_game_id");
        PatchApp app = game == null ? null : patchApps.get(game.getAsString());
        if (app == null) {
            notFound(exchange);
            return;
        }
        JsonObject answer = new JsonObject();
        synchronized (app) {
            answer.addProperty("latest_build_number", app.latestBuild);
            answer.addProperty("patch_version", app.patchVersion);
            answer.addProperty("resource_path", "https://static.patch.example/" + game.getAsString() + "/patch/" + app.patchVersion + "/manifest.json");
            answer.add("bdiff_path", new JsonArray());
        }
        json(exchange, answer);
    }

    /**
     * GET /static.patch.example/<app>/sdk-config.json, .../patch/<version>/manifest.json and .../patch/<version>/<file>
     * (from the byte a Range asks for).
     */
    private void patchStatic(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String[] parts = request.path.substring("/static.patch.example/".length()).split("/", 4);
        PatchApp app = patchApps.get(parts[0]);
        if (app == null) {
            notFound(exchange);
            return;
        }
        if (parts.length == 4 && !parts[3].equals("manifest.json")) awaitPatchFiles();
        synchronized (app) {
            if (parts.length == 2 && parts[1].equals("sdk-config.json")) {
                JsonObject config = new JsonObject();
                config.addProperty("app_id", parts[0]);
                config.addProperty("patch_version", app.patchVersion);
                json(exchange, config);
            } else if (parts.length == 4 && parts[1].equals("patch") && parts[2].equals(String.valueOf(app.patchVersion))) {
                if (parts[3].equals("manifest.json")) {
                    json(exchange, manifest(app));
                } else if (app.contents.containsKey(parts[3])) {
                    byte[] content = app.contents.get(parts[3]);
                    String range = request.header("range");
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                    ToyServerStandIn.reply(exchange, from > 0 ? 206 : 200, "application/octet-stream",
                            Arrays.copyOfRange(content, Math.min(from, content.length), content.length));
                } else {
                    notFound(exchange);
                }
            } else {
                notFound(exchange);
            }
        }
    }

    private static JsonObject manifest(PatchApp app) {
        JsonObject manifest = new JsonObject();
        manifest.addProperty("patch_version", String.valueOf(app.patchVersion));
        JsonArray groups = new JsonArray();
        JsonArray resources = new JsonArray();
        for (Map.Entry<String, byte[]> file : app.contents.entrySet()) {
            String group = app.groups.get(file.getKey());
            if (!groups.contains(new com.google.gson.JsonPrimitive(group))) groups.add(group);
            JsonObject resource = new JsonObject();
            resource.addProperty("resource_path", file.getKey());
            resource.addProperty("group", group);
            resource.addProperty("size", file.getValue().length);
            resource.addProperty("hash", md5(file.getValue()));
            resources.add(resource);
        }
        JsonObject category = new JsonObject();
        category.add("group", groups);
        manifest.add("category", category);
        manifest.add("resources", resources);
        return manifest;
    }

    private static String md5(byte[] content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void json(HttpExchange exchange, JsonObject answer) throws IOException {
        ToyServerStandIn.reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        ToyServerStandIn.reply(exchange, 404, "text/plain; charset=utf-8", "unknown app or file".getBytes(StandardCharsets.UTF_8));
    }
}
