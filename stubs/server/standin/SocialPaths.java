package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Kakao social paths: links of a social member id (memType, memID) to an account, and guild chats (by world and
 * guild id) with their members, in memory.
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

    static void register(ToyServerStandIn server) {
        SocialPaths paths = new SocialPaths();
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
}
