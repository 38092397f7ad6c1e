// Stand-in for the game's servers: the community server (community info, board threads, its web pages) and the Boara badge count.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The community paths. State lives in memory, one set a stand-in, as the community console would hold it: the
 * communities (each serving some countries) with their banners, boards and threads, the records waiting for the
 * user (the ALARM tab's badge) and a maintenance window. Answers are built from that state and the query.
 * Community errors are {errorCode, errorText, errorDetail} with the community's own small codes: 2 = no community
 * serves the country, 3 = the community is under maintenance (errorDetail holds startDate, endDate, content).
 */
public final class CommunityPaths {
    private static final Map<ToyServerStandIn, CommunityPaths> OF = new WeakHashMap<>();
    private static final int RESTRICT_COUNTRY = 2;
    private static final int MAINTENANCE = 3;
    private static final String[] PAGES = {"board_main", "board_list", "board_view", "board_write", "profile", "alarm", "fail"};

    /** One community as the console holds it. */
    public static final class Community {
        public final long id;
        public final String alias;
        public final String userTitle;
        public final List<String> countries;
        final JsonArray mainBanners = new JsonArray();
        final JsonArray subBanners = new JsonArray();
        final Map<Long, List<JsonObject>> boards = new ConcurrentHashMap<>();
        final Map<Long, String> boardTitles = new ConcurrentHashMap<>();
        volatile int newRecords;
        volatile JsonObject maintenance;
        /** The layout of the community's home (communityHomeType): TYPE1 unless set. */
        volatile String homeType = "TYPE1";

        Community(long id, String alias, String userTitle, List<String> countries) {
            this.id = id;
            this.alias = alias;
            this.userTitle = userTitle;
            this.countries = countries;
        }
    }

    private final Map<Long, Community> communities = new ConcurrentHashMap<>();
    /** Promotion banners by group code (group 0 is the closing banner the service sends at start). */
    private final Map<Integer, List<JsonObject>> bannerGroups = new ConcurrentHashMap<>();
    /** Clicks counted per "groupCode/sn/btnType". */
    private final Map<String, Integer> bannerClicks = new ConcurrentHashMap<>();
    /** Event placements with an event page now, by placement id: the page's title. */
    private final Map<String, String> evePlacements = new ConcurrentHashMap<>();
    private final AtomicLong nextThreadId = new AtomicLong(1);
    private final ToyServerStandIn server;
    private volatile String boaraKey;

    private CommunityPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        CommunityPaths paths = new CommunityPaths(server);
        synchronized (OF) {
            OF.put(server, paths);
        }
        server.plain("/api/v1/community", paths::community);
        server.plain("/api/v1/board/*", paths::board);
        server.plain("/api/v1/thread/*", paths::thread);
        server.plain("/box-api/v1/badge", paths::badge);
        for (String page : PAGES) {
            server.plain("/sdk/" + page, paths::page);
        }
        // promotion banners (Bolt) and event pages (the Eve server: the enterToy answer points eve.gapi and
        // eve.domain at the stand-in)
        server.bolt("/sdk/getBannerList.nx", BoltCrypto.Type.COMMON, paths::getBannerList);
        server.bolt("/sdk/incrBannerClickCount.nx", BoltCrypto.Type.COMMON, paths::incrBannerClickCount);
        server.plain("/eve/v1/placements/visible", paths::visiblePlacements);
        server.plain("/eve/ui/placements/*", paths::evePage);
    }

    /** The community paths' state of a stand-in. */
    public static CommunityPaths of(ToyServerStandIn server) {
        synchronized (OF) {
            return OF.get(server);
        }
    }

    /** Adds a community serving the given countries. */
    public Community addCommunity(long id, String alias, String userTitle, String... countries) {
        Community community = new Community(id, alias, userTitle, List.of(countries));
        communities.put(id, community);
        return community;
    }

    /** A banner on the community's home: place 1 (main) or 2 (sub); linkType as the SDK names it (WEB_LINK, META, ...). */
    public void addBanner(long communityId, int place, String title, String linkType, String linkValue) {
        JsonObject banner = new JsonObject();
        banner.addProperty("title", title);
        banner.addProperty("imageUrl", "");
        banner.addProperty("linkType", linkType);
        banner.addProperty("linkValue", linkValue);
        (place == 1 ? communities.get(communityId).mainBanners : communities.get(communityId).subBanners).add(banner);
    }

    /** Lays the community's home out as the given type (TYPE1 ... TYPE4). */
    public void setHomeType(long communityId, String homeType) {
        communities.get(communityId).homeType = homeType;
    }

    /** A thread posted on a board of the community; returns its id. */
    public long addThread(long communityId, long boardId, String boardTitle, String title) {
        Community community = communities.get(communityId);
        JsonObject thread = new JsonObject();
        long threadId = nextThreadId.getAndIncrement();
        thread.addProperty("threadId", threadId);
        thread.addProperty("title", title);
        thread.addProperty("boardTitle", boardTitle);
        community.boardTitles.put(boardId, boardTitle);
        community.boards.computeIfAbsent(boardId, b -> new CopyOnWriteArrayList<>()).add(0, thread);
        return threadId;
    }

    /** A record (a reply, a mention) waiting for the user in the community: one more on the badge. */
    public void addRecord(long communityId) {
        communities.get(communityId).newRecords++;
    }

    /** Puts the community under maintenance ("yyyy.MM.dd HH:mm" times, KST) or, with null content, out of it. */
    public void setMaintenance(long communityId, String startDate, String endDate, String content) {
        JsonObject detail = null;
        if (content != null) {
            detail = new JsonObject();
            detail.addProperty("startDate", startDate);
            detail.addProperty("endDate", endDate);
            detail.addProperty("content", content);
        }
        communities.get(communityId).maintenance = detail;
    }

    /** Issues the service's Boara API key: the SDK gets it among its SDK keys ("boara"), the badge path checks it. */
    public String issueBoaraKey() {
        boaraKey = UUID.randomUUID().toString();
        CorePaths.of(server).putSdkKey("boara", boaraKey);
        return boaraKey;
    }

    /**
     * A banner of a group, as the console sets it: landType is NXToyBannerLandType's number (0 open URL,
     * 1 META, 2 none, 3 web view, 4 notice, 5 community, 6 survey); the image leads where the button does.
     */
    public void addPromotionBanner(int groupCode, int sn, String name, int landType, String landURL, String landInfo, String buttonText) {
        JsonObject banner = new JsonObject();
        banner.addProperty("bannerName", name);
        banner.addProperty("sn", sn);
        banner.addProperty("landType", landType);
        banner.addProperty("landURL", landURL);
        banner.addProperty("landInfo", landInfo);
        banner.addProperty("imgURL", server.baseUrl() + "/banner/" + sn + ".png");
        banner.addProperty("buttonText", buttonText);
        banner.addProperty("imgLandType", landType);
        banner.addProperty("imgLandURL", landURL);
        banner.addProperty("imgLandInfo", landInfo);
        bannerGroups.computeIfAbsent(groupCode, g -> new CopyOnWriteArrayList<>()).add(banner);
    }

    /** How often the banner was tapped: btnType 0 the image, 1 the button. */
    public int bannerClicks(int groupCode, int sn, int btnType) {
        return bannerClicks.getOrDefault(groupCode + "/" + sn + "/" + btnType, 0);
    }

    /** The closing banner the service sends with its start answer (the first of group 0), or null. */
    public JsonObject endingBanner() {
        List<JsonObject> group = bannerGroups.get(0);
        return group == null || group.isEmpty() ? null : group.get(0).deepCopy();
    }

    /** An event page is up at the placement. */
    public void addEvePlacement(String placementId, String title) {
        evePlacements.put(placementId, title);
    }

    // ---------------------------------------------------------------- handlers

    private JsonObject getBannerList(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        if (!call.body.has("groupCode")) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "groupCode is needed");
        JsonArray banners = new JsonArray();
        bannerGroups.getOrDefault(call.body.get("groupCode").getAsInt(), List.of()).forEach(banners::add);
        JsonObject result = new JsonObject();
        result.add("bannerList", banners);
        return result;
    }

    private JsonObject incrBannerClickCount(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        String key = call.body.get("groupCode").getAsInt() + "/" + call.body.get("sn").getAsInt() + "/" + call.body.get("btnType").getAsInt();
        bannerClicks.merge(key, 1, Integer::sum);
        return new JsonObject();
    }

    /** POST /eve/v1/placements/visible {serviceId, npsn, npToken, placements}: those with an event page now. */
    private void visiblePlacements(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        JsonObject body = com.google.gson.JsonParser.parseString(request.body == null || request.body.isEmpty() ? "{}" : request.body).getAsJsonObject();
        String npToken = body.has("npToken") ? body.get("npToken").getAsString() : "";
        boolean known = false;
        for (ToyServerStandIn.Account account : server.accounts()) known |= npToken.equals(account.npToken);
        if (!known) {
            error(exchange, 401, ToyServerStandIn.errorCode("TOYSERVER_AUTH_NOT_VALID"), "unknown npToken", null);
            return;
        }
        JsonArray visible = new JsonArray();
        if (body.has("placements")) {
            body.getAsJsonArray("placements").forEach(placement -> {
                if (evePlacements.containsKey(placement.getAsString())) visible.add(placement.getAsString());
            });
        }
        JsonObject result = new JsonObject();
        result.add("placements", visible);
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", 0);
        answer.addProperty("errorText", "");
        answer.addProperty("errorDetail", "");
        answer.add("result", result);
        json(exchange, 200, answer);
    }

    /** GET /eve/ui/placements/{id}/index.html: the placement's event page (404 when none is up). */
    private void evePage(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String[] parts = request.path.split("/");
        String title = parts.length > 4 ? evePlacements.get(parts[4]) : null;
        if (title == null) {
            ToyServerStandIn.reply(exchange, 404, "text/plain; charset=utf-8", "no event page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                + "<script>var info = JSON.parse(Eve.getEveInfo());</script></body></html>";
        ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /api/v1/community?clientId&countryCode[&moveId]: the moved-to community, else the one of the country. */
    private void community(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        if (query.get("clientId") == null || query.get("countryCode") == null) {
            error(exchange, 400, 1, "clientId and countryCode are required", null);
            return;
        }
        Community community = query.containsKey("moveId") ? communities.get(Long.parseLong(query.get("moveId"))) : null;
        if (community == null) {
            for (Community each : communities.values()) {
                if (each.countries.contains(query.get("countryCode"))) community = each;
            }
        }
        answerCommunity(exchange, community);
    }

    /** GET /api/v1/board/{id}/communityInfo and /api/v1/board/{id}/threads. */
    private void board(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String[] parts = request.path.split("/");
        long boardId = Long.parseLong(parts[4]);
        Community community = null;
        for (Community each : communities.values()) {
            if (each.boards.containsKey(boardId)) community = each;
        }
        if (parts.length > 5 && "threads".equals(parts[5])) {
            if (community == null) {
                error(exchange, 404, 1, "no board " + boardId, null);
                return;
            }
            int pageSize = Integer.parseInt(ToyServerStandIn.query(request.query).getOrDefault("pageSize", "25"));
            List<JsonObject> all = community.boards.get(boardId);
            JsonArray threads = new JsonArray();
            for (int i = 0; i < Math.min(pageSize, all.size()); i++) threads.add(all.get(i));
            JsonObject answer = new JsonObject();
            answer.add("threads", threads);
            answer.addProperty("totalElements", all.size());
            answer.addProperty("totalPages", (all.size() + pageSize - 1) / pageSize);
            answer.addProperty("numberOfElements", threads.size());
            answer.addProperty("boardTitle", community.boardTitles.get(boardId));
            json(exchange, 200, answer);
        } else {
            answerCommunity(exchange, community);
        }
    }

    /** GET /api/v1/thread/{id}/communityInfo: the community holding the thread. */
    private void thread(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        long threadId = Long.parseLong(request.path.split("/")[4]);
        Community found = null;
        for (Community each : communities.values()) {
            for (List<JsonObject> threads : each.boards.values()) {
                for (JsonObject thread : threads) {
                    if (thread.get("threadId").getAsLong() == threadId) found = each;
                }
            }
        }
        answerCommunity(exchange, found);
    }

    private void answerCommunity(HttpExchange exchange, Community community) throws IOException {
        if (community == null) {
            error(exchange, 400, RESTRICT_COUNTRY, "no community serves this country", null);
            return;
        }
        if (community.maintenance != null) {
            error(exchange, 503, MAINTENANCE, "the community is under maintenance", community.maintenance.toString());
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("communityId", community.id);
        answer.addProperty("alias", community.alias);
        answer.addProperty("userTitle", community.userTitle);
        JsonObject home = new JsonObject();
        home.addProperty("communityHomeType", community.homeType);
        home.add("place1", place("banners", community.mainBanners));
        home.add("place2", place("banners", community.subBanners));
        JsonArray latest = new JsonArray();
        for (List<JsonObject> threads : community.boards.values()) {
            for (JsonObject thread : threads) latest.add(thread);
        }
        home.add("place3", place("threads", latest));
        answer.add("communityHome", home);
        JsonArray regions = new JsonArray();
        for (Community other : communities.values()) {
            if (other.id == community.id) continue;
            JsonObject region = new JsonObject();
            region.addProperty("communityId", other.id);
            region.addProperty("userTitle", other.userTitle);
            JsonArray countries = new JsonArray();
            other.countries.forEach(countries::add);
            region.add("countryCodes", countries);
            regions.add(region);
        }
        if (regions.size() > 0) {
            // the region list holds the current community too, so the screen can mark it
            JsonObject current = new JsonObject();
            current.addProperty("communityId", community.id);
            current.addProperty("userTitle", community.userTitle);
            regions.add(current);
        }
        answer.add("regionChangeList", regions);
        json(exchange, 200, answer);
    }

    /** GET /box-api/v1/badge?senderIds=<prefix><communityId>, with the issued key in x-inface-api-key. */
    private void badge(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String key = request.header("x-inface-api-key");
        if (boaraKey == null || !boaraKey.equals(key)) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 403);
            error.addProperty("message", "unknown api key");
            error.addProperty("errorType", "Forbidden");
            json(exchange, 403, error);
            return;
        }
        String senderIds = ToyServerStandIn.query(request.query).getOrDefault("senderIds", "");
        int count = 0;
        for (Community community : communities.values()) {
            if (senderIds.endsWith(String.valueOf(community.id))) count += community.newRecords;
        }
        JsonObject result = new JsonObject();
        result.addProperty("newRecordNum", count);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        json(exchange, 200, answer);
    }

    /** The community's web pages (/sdk/board_main ...): the page name and the query it was asked with. */
    private void page(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>").append(request.path.substring(5)).append("</title></head><body>");
        ToyServerStandIn.query(request.query).forEach((name, value) -> html.append("<p class=\"param\">").append(name).append('=').append(value).append("</p>"));
        html.append("</body></html>");
        ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject place(String name, JsonArray items) {
        JsonObject place = new JsonObject();
        place.add(name, items);
        return place;
    }

    private static void error(HttpExchange exchange, int status, int code, String text, String detail) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", code);
        error.addProperty("errorText", text);
        error.addProperty("errorDetail", detail == null ? "" : detail);
        json(exchange, status, error);
    }

    private static void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        ToyServerStandIn.reply(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
