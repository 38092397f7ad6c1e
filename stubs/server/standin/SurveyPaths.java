package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
    /** packId -> its sections in order; each section carries its questions under "questions". */
    private final Map<String, List<JsonObject>> packs = new ConcurrentHashMap<>();
    /** uploadId -> its key and parts (part number -> bytes), as the presigned PUTs brought them. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    /** The media objects made from finished uploads (makeRecordingS3Object, makeUserUploadS3Image). */
    private final List<JsonObject> mediaObjects = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** commandID -> the screen-share room opened for that command. */
    private final Map<String, JsonObject> rooms = new ConcurrentHashMap<>();
    /** participantId -> sectionId -> the answers it sent. */
    private final Map<String, Map<String, JsonObject>> answers = new ConcurrentHashMap<>();

    private SurveyPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        SurveyPaths paths = new SurveyPaths(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, paths);
        }
        server.plain("/login", paths::login);
        server.plain("/getSurveySection", paths::getSurveySection);
        server.plain("/surveySectionCompletion", paths::surveySectionCompletion);
        server.plain("/getSurveyQuestionObject", paths::getSurveyQuestionObject);
        server.plain("/getPrevSection", paths::getPrevSection);
        server.plain("/api/getUploadUrls", paths::getUploadUrls);
        server.plain("/upload", paths::uploadPart);
        server.plain("/makeRecordingS3Object", paths::makeMediaObject);
        server.plain("/makeUserUploadS3Image", paths::makeMediaObject);
        server.plain("/getJanusRoomInfo", paths::getJanusRoomInfo);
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

    /**
     * Adds a survey pack. Each section is {objectId, title, …, questions:[{objectId, questionType, required, …}]};
     * its layout lists its questions in order, and a section without nextSectionId leads to the one after it.
     */
    public synchronized void addPack(String packId, JsonObject... sections) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject section : sections) {
            JsonObject copy = section.deepCopy();
            // its place in the pack: 0 for the first section
            if (!copy.has("sectionSequence")) copy.addProperty("sectionSequence", list.size());
            list.add(copy);
        }
        packs.put(packId, list);
    }

    /** The answers a participant sent for a section (questionId -> answers), or null. */
    public JsonObject answers(String participantId, String sectionId) {
        Map<String, JsonObject> byParticipant = answers.get(participantId);
        return byParticipant == null ? null : byParticipant.get(sectionId);
    }

    /** One multipart upload: its key and the parts put so far. */
    public static final class Upload {
        public final String key;
        public final Map<Integer, byte[]> parts = new ConcurrentHashMap<>();

        Upload(String key) {
            this.key = key;
        }

        /** The parts joined in order. */
        public byte[] joined() {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 1; parts.containsKey(i); i++) out.write(parts.get(i), 0, parts.get(i).length);
            return out.toByteArray();
        }
    }

    public Upload upload(String uploadId) {
        return uploads.get(uploadId);
    }

    /** The media objects made so far, each with the route it came by under "route". */
    public List<JsonObject> mediaObjects() {
        return new ArrayList<>(mediaObjects);
    }

    /** Opens a screen-share room for a remote command: what getJanusRoomInfo answers for that commandID. */
    public JsonObject openRoom(String commandID) {
        JsonObject room = new JsonObject();
        room.addProperty("id", (long) (rooms.size() + 1) * 1000 + Math.abs(commandID.hashCode() % 1000));
        room.addProperty("pin", Integer.toString(Math.abs(commandID.hashCode()) % 1_000_000));
        room.addProperty("socketUrl", server.baseUrl().replace("http", "ws") + "/janus");
        room.addProperty("restUrl", server.baseUrl() + "/janus");
        room.addProperty("stunUrlStr", "stun:127.0.0.1:3478");
        room.addProperty("apiToken", java.util.UUID.randomUUID().toString());
        room.addProperty("isScreenshareAllowed", true);
        rooms.put(commandID, room);
        return room;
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

    /** {packId, participantId, sectionId?}: the section asked for, or the pack's first; its questions. */
    private void getSurveySection(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (accountOf(request) == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        List<JsonObject> pack = packs.get(string(params, "packId"));
        if (pack == null) {
            error(exchange, 404, 101, "no such survey pack");
            return;
        }
        String sectionId = string(params, "sectionId");
        JsonObject section = sectionId == null ? pack.get(0) : find(pack, sectionId);
        if (section == null) {
            error(exchange, 404, 101, "no such section");
            return;
        }
        json(exchange, 200, sectionAnswer(section));
    }

    /**
     * {packId, sectionId, answers, participantId, nextSectionId?}: stores the answers; answers the next section,
     * or the completion when the pack has no more.
     */
    private void surveySectionCompletion(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (accountOf(request) == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        String packId = string(params, "packId");
        List<JsonObject> pack = packs.get(packId);
        String sectionId = string(params, "sectionId");
        JsonObject section = pack == null || sectionId == null ? null : find(pack, sectionId);
        if (section == null) {
            error(exchange, 404, 101, "no such section");
            return;
        }
        String participantId = string(params, "participantId");
        JsonObject sent = params.has("answers") && params.get("answers").isJsonObject()
                ? params.getAsJsonObject("answers") : new JsonObject();
        answers.computeIfAbsent(participantId == null ? "" : participantId, k -> new ConcurrentHashMap<>())
                .put(sectionId, sent);

        String nextId = string(params, "nextSectionId");
        if (nextId == null) nextId = string(section, "nextSectionId");
        JsonObject next = nextId != null ? find(pack, nextId) : after(pack, section);
        if (next != null) {
            json(exchange, 200, sectionAnswer(next));
            return;
        }
        JsonObject completion = new JsonObject();
        completion.addProperty("className", "SurveyCompletion");
        completion.addProperty("objectId", packId + "-" + participantId);
        completion.addProperty("isFinished", true);
        completion.addProperty("device", string(params, "device"));
        json(exchange, 200, completion);
    }

    /** {packId, currentSectionId}: {"goTo": the section before it, with its questions}; {} on the pack's first. */
    private void getPrevSection(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (accountOf(request) == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        List<JsonObject> pack = packs.get(string(params, "packId"));
        String current = string(params, "currentSectionId");
        JsonObject section = pack == null || current == null ? null : find(pack, current);
        if (section == null) {
            error(exchange, 404, 101, "no such section");
            return;
        }
        int index = pack.indexOf(section);
        JsonObject answer = new JsonObject();
        if (index > 0) answer.add("goTo", sectionAnswer(pack.get(index - 1)));
        json(exchange, 200, answer);
    }

    /** The Parse function getSurveyQuestionObject {objectId}: {"result": the question}. */
    private void getSurveyQuestionObject(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        String objectId = string(params, "objectId");
        for (List<JsonObject> pack : packs.values()) {
            for (JsonObject section : pack) {
                for (JsonElement question : questions(section)) {
                    if (objectId != null && objectId.equals(string(question.getAsJsonObject(), "objectId"))) {
                        JsonObject result = new JsonObject();
                        result.add("result", question);
                        json(exchange, 200, result);
                        return;
                    }
                }
            }
        }
        error(exchange, 404, 101, "Object not found.");
    }

    /** {filesInfo:[{fileName, partCounts}], type, isSecure}: {"result":[{uploadId, key, urls}]}, one URL a part. */
    private void getUploadUrls(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (accountOf(request) == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        JsonArray result = new JsonArray();
        for (JsonElement file : params.getAsJsonArray("filesInfo")) {
            JsonObject info = file.getAsJsonObject();
            String uploadId = java.util.UUID.randomUUID().toString();
            String fileName = string(info, "fileName");
            String key = string(params, "type") + "/" + fileName.substring(fileName.lastIndexOf('/') + 1);
            uploads.put(uploadId, new Upload(key));
            JsonArray urls = new JsonArray();
            for (int part = 1; part <= info.get("partCounts").getAsInt(); part++) {
                urls.add(server.baseUrl() + "/upload?uploadId=" + uploadId + "&partNumber=" + part);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("uploadId", uploadId);
            entry.addProperty("key", key);
            entry.add("urls", urls);
            result.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        json(exchange, 200, answer);
    }

    /** A presigned PUT of one part: stored; its ETag (the part's MD5) comes back in the header. */
    private void uploadPart(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Upload upload = uploads.get(query.get("uploadId"));
        if (!"PUT".equals(request.method) || upload == null || query.get("partNumber") == null) {
            error(exchange, 404, 101, "no such upload");
            return;
        }
        upload.parts.put(Integer.parseInt(query.get("partNumber")), request.rawBody);
        exchange.getResponseHeaders().set("ETag", etag(request.rawBody));
        exchange.sendResponseHeaders(200, -1);
    }

    /**
     * Registers an uploaded file as a media object: every part named in s3Info must have come with the ETag
     * the server gave it. Recordings answer {"result":{…}}, images the bare object, as the SDK reads them.
     */
    private void makeMediaObject(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (accountOf(request) == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject s3Info = params.has("s3Info") ? params.getAsJsonObject("s3Info") : null;
        Upload upload = s3Info == null ? null : uploads.get(string(s3Info, "uploadId"));
        if (upload == null || !upload.key.equals(string(s3Info, "key"))) {
            error(exchange, 400, 141, "unknown upload");
            return;
        }
        JsonArray parts = s3Info.getAsJsonArray("parts");
        if (parts.size() != upload.parts.size()) {
            error(exchange, 400, 141, "missing parts");
            return;
        }
        for (JsonElement part : parts) {
            JsonObject p = part.getAsJsonObject();
            byte[] bytes = upload.parts.get(p.get("PartNumber").getAsInt());
            if (bytes == null || !etag(bytes).equals(string(p, "ETag"))) {
                error(exchange, 400, 141, "part ETag does not match");
                return;
            }
        }
        JsonObject object = params.deepCopy();
        object.addProperty("objectId", java.util.UUID.randomUUID().toString());
        object.addProperty("route", request.path);
        mediaObjects.add(object);
        if (request.path.equals("/makeRecordingS3Object")) {
            JsonObject answer = new JsonObject();
            answer.add("result", object);
            json(exchange, 200, answer);
        } else {
            json(exchange, 200, object);
        }
    }

    /** {commandID, locale}: the room opened for the command (bare object), or a Parse-style error. */
    private void getJanusRoomInfo(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        if (accountOf(request) == null) {
            error(exchange, 401, 209, "Invalid session token");
            return;
        }
        JsonObject params = JsonParser.parseString(request.body).getAsJsonObject();
        JsonObject room = rooms.get(string(params, "commandID"));
        if (room == null) {
            error(exchange, 404, 101, "no room for the command");
            return;
        }
        json(exchange, 200, room);
    }

    // ---------------------------------------------------------------- helpers

    private static String etag(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {section (with its layout), questions, assets}. */
    private static JsonObject sectionAnswer(JsonObject stored) {
        JsonObject section = stored.deepCopy();
        section.remove("questions");
        JsonArray layout = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonElement question : questions(stored)) {
            JsonObject entry = new JsonObject();
            JsonObject asked = question.getAsJsonObject();
            if (asked.has("grids")) {
                // a grid: its rows are questions of their own, named together in one layout entry
                JsonArray ids = new JsonArray();
                for (JsonElement row : asked.getAsJsonArray("grids")) {
                    ids.add(row.getAsJsonObject().get("objectId"));
                    all.add(row.deepCopy());
                }
                entry.add("grids", ids);
            } else {
                entry.add("question", asked.get("objectId"));
                all.add(asked.deepCopy());
            }
            layout.add(entry);
        }
        section.add("sectionLayout", layout);
        JsonObject answer = new JsonObject();
        answer.add("section", section);
        answer.add("questions", all);
        answer.add("assets", new JsonArray());
        return answer;
    }

    private static JsonArray questions(JsonObject section) {
        return section.has("questions") ? section.getAsJsonArray("questions") : new JsonArray();
    }

    private static JsonObject find(List<JsonObject> pack, String sectionId) {
        for (JsonObject section : pack) if (sectionId.equals(string(section, "objectId"))) return section;
        return null;
    }

    private static JsonObject after(List<JsonObject> pack, JsonObject section) {
        int index = pack.indexOf(section);
        return index >= 0 && index + 1 < pack.size() ? pack.get(index + 1) : null;
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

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
