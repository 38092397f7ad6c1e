// Stand-in for the page server's board pages (notice, FAQ, item probability, help center, customer center, today).
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
 */
final class WebPaths {
    private static final String[] PAGES = {"/board/notice", "/board/faq", "/board/probability", "/helpcenter", "/customercenter", "/today"};

    static void register(ToyServerStandIn server) {
        // posts by page path (and, for today, by group), in order
        Map<String, List<String>> posts = new ConcurrentHashMap<>();
        for (String page : PAGES) {
            server.plain(page, (request, exchange) -> page(posts, request, exchange));
        }
    }

    private static void page(Map<String, List<String>> posts, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = query(request.query);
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

    private static Map<String, String> query(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
