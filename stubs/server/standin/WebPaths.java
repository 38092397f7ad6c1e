// Stand-in for the page server's board pages (notice, FAQ, item probability, help center, customer center, today),
// the batch notice pages and the SdkApi's user consent answers.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The web pages the SDK opens in its web dialogs. A POST to a page's path adds a post (the body) to that page
 * (for the today page: an item whose meta is the body, in the group of query parameter groupCode); a GET answers
 * the page as HTML: its posts, the game (gid) and locale it was asked for and the x-toy headers it came with. The
 * today page links each item to toy://today/click?meta=..., as the SDK's today dialog expects.
 *
 * Batch notices: a POST to /batch-notice (query commId for a community's, none for the game's) adds a notice; Bolt's
 * existBatchNotice answers whether the community has one; a GET of /batch-notice[/list] answers them as HTML.
 *
 * User consent (SdkApi, the account's npToken as auth-token, guid its npsn): a POST to /v1/user-consent/placement
 * with a JSON body {placement_code, button_type, contents_info} defines a placement's popup; GET
 * /v1/user-consent/popup answers the popup with the player's answer so far, GET /v1/user-consent the answer, and a
 * POST of {gid, guid, placementCode, isAgreed} to /v1/user-consent stores it (status 1 agreed, 2 not; 0 before).
 */
final class WebPaths {
    private static final String[] PAGES = {"/board/notice", "/board/faq", "/board/probability", "/helpcenter", "/customercenter", "/today"};

    static void register(ToyServerStandIn server) {
        // posts by page path (and, for today, by group), in order
        Map<String, List<String>> posts = new ConcurrentHashMap<>();
        for (String page : PAGES) {
            server.plain(page, (request, exchange) -> page(posts, request, exchange));
        }
        // batch notices by community id ("" for the game's)
        Map<String, List<String>> notices = new ConcurrentHashMap<>();
        server.plain("/batch-notice", (request, exchange) -> batchNotice(notices, request, exchange));
        server.plain("/batch-notice/list", (request, exchange) -> batchNotice(notices, request, exchange));
        server.bolt("/sdk/existBatchNotice.nx", BoltCrypto.Type.COMMON, call -> {
            if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
            JsonObject result = new JsonObject();
            result.addProperty("isExist", !notices.getOrDefault(call.param("communityId"), List.of()).isEmpty());
            return result;
        });
        // user consent: popups by placement code, answers by guid + placement code
        Map<String, JsonObject> placements = new ConcurrentHashMap<>();
        Map<String, JsonObject> answers = new ConcurrentHashMap<>();
        server.plain("/v1/user-consent/placement", (request, exchange) -> {
            JsonObject placement = JsonParser.parseString(request.body).getAsJsonObject();
            placements.put(placement.get("placement_code").getAsString(), placement);
            json(exchange, 200, "{}");
        });
        server.plain("/v1/user-consent/popup", (request, exchange) -> {
            Map<String, String> query = ToyServerStandIn.query(request.query);
            if (!authorized(server, request, query.get("guid"), exchange)) return;
            JsonObject placement = placements.get(String.valueOf(query.get("placementCode")));
            if (placement == null) {
                sdkApiError(exchange, 404, 40400, "no consent placement " + query.get("placementCode"));
                return;
            }
            JsonObject result = placement.deepCopy();
            JsonObject answer = answers.get(query.get("guid") + "#" + query.get("placementCode"));
            result.addProperty("agreementStatus", answer == null ? 0 : answer.get("agreementStatus").getAsInt());
            if (answer != null) result.add("agreedAt", answer.get("agreedAt"));
            JsonObject body = new JsonObject();
            body.add("result", result);
            json(exchange, 200, body.toString());
        });
        server.plain("/v1/user-consent", (request, exchange) -> {
            boolean post = "POST".equals(request.method);
            Map<String, String> values = post ? bodyValues(request.body) : ToyServerStandIn.query(request.query);
            if (!authorized(server, request, values.get("guid"), exchange)) return;
            String placementCode = values.get("placementCode");
            if (!placements.containsKey(String.valueOf(placementCode))) {
                sdkApiError(exchange, 404, 40400, "no consent placement " + placementCode);
                return;
            }
            String key = values.get("guid") + "#" + placementCode;
            if (post) {
                JsonObject answer = new JsonObject();
                answer.addProperty("agreementStatus", Boolean.parseBoolean(values.get("isAgreed")) ? 1 : 2);
                answer.addProperty("agreedAt", Instant.now().toString());
                answers.put(key, answer);
            }
            JsonObject answer = answers.get(key);
            JsonObject result = new JsonObject();
            result.addProperty("agreementStatus", answer == null ? 0 : answer.get("agreementStatus").getAsInt());
            if (answer != null) result.add("agreedAt", answer.get("agreedAt"));
            JsonObject body = new JsonObject();
            body.add("result", result);
            json(exchange, 200, body.toString());
        });
    }

    private static void batchNotice(Map<String, List<String>> notices, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String community = query.getOrDefault("commId", "");
        if ("POST".equals(request.method)) {
            notices.computeIfAbsent(community, k -> new CopyOnWriteArrayList<>()).add(request.body);
            json(exchange, 200, "{}");
            return;
        }
        if (query.get("gid") == null || query.get("locale") == null) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8", "gid and locale are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><title>batch notice</title></head><body>");
        for (String notice : notices.getOrDefault(community, List.of())) {
            html.append("<p class=\"notice\">").append(notice).append("</p>");
        }
        html.append("</body></html>");
        ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The SdkApi's auth: the auth-token must be a known, unexpired npToken whose account is the guid asked about. */
    private static boolean authorized(ToyServerStandIn server, ToyServerStandIn.Received request, String guid,
                                      HttpExchange exchange) throws IOException {
        String token = request.header("auth-token");
        ToyServerStandIn.Account known = null;
        for (ToyServerStandIn.Account account : server.accounts()) {
            if (account.npToken.equals(token)) known = account;
        }
        if (known == null) {
            sdkApiError(exchange, 401, 401, "unknown auth token");
            return false;
        }
        if (known.tokenExpired) {
            sdkApiError(exchange, 419, 419, "auth token expired");
            return false;
        }
        if (!known.guid.equals(guid)) {
            sdkApiError(exchange, 403, 40300, "guid is not the token's account");
            return false;
        }
        return true;
    }

    private static Map<String, String> bodyValues(String body) {
        Map<String, String> values = new LinkedHashMap<>();
        JsonObject json = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body).getAsJsonObject();
        json.entrySet().forEach(e -> values.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
        return values;
    }

    private static void sdkApiError(HttpExchange exchange, int status, int code, String text) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        error.addProperty("errorDetail", "");
        json(exchange, status, error.toString());
    }

    private static void json(HttpExchange exchange, int status, String json) throws IOException {
        ToyServerStandIn.reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void page(Map<String, List<String>> posts, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String key = request.path + ("/today".equals(request.path) ? "#" + query.get("groupCode") : "");
        if ("POST".equals(request.method)) {
            posts.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(request.body);
            ToyServerStandIn.reply(exchange, 200, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (query.get("gid") == null || query.get("locale") == null
                || ("/today".equals(request.path) && query.get("groupCode") == null)) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8",
                    "gid, locale (and for today groupCode) are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(request.path.substring(1)).append("</title></head><body>");
        html.append("<p id=\"gid\">").append(query.get("gid")).append("</p>");
        html.append("<p id=\"locale\">").append(query.get("locale")).append("</p>");
        for (Map.Entry<String, String> header : request.headers.entrySet()) {
            if (header.getKey().startsWith("x-toy-")) {
                html.append("<p class=\"header\">").append(header.getKey()).append('=').append(header.getValue()).append("</p>");
            }
        }
        for (String post : posts.getOrDefault(key, List.of())) {
            if ("/today".equals(request.path)) {
                html.append("<a class=\"item\" href=\"toy://today/click?meta=").append(URLEncoder.encode(post, StandardCharsets.UTF_8))
                        .append("\">").append(post).append("</a>");
            } else {
                html.append("<p class=\"post\">").append(post).append("</p>");
            }
        }
        html.append("</body></html>");
        ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
