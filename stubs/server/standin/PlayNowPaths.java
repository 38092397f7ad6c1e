package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The PlayNow pages (InSign's /playnow/signin, /signout and /code) and the ticket their member signs in with: the
 * page signs its member in (/playnow/ticket?user=NAME gives a ticket for that PlayNow member), then the SDK trades
 * the ticket (once) at signInWithTicket.nx for the member's account (made at the member's first sign-in). The code
 * page shows a fresh code each time it is opened.
 */
final class PlayNowPaths {
    /** The login type of a PlayNow account (NXToyLoginType.LoginTypePlayNow). */
    static final int PLAY_NOW = 17;

    private final ToyServerStandIn server;
    /** Tickets given and not used yet, to the PlayNow member they name. */
    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    private PlayNowPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        PlayNowPaths paths = new PlayNowPaths(server);
        server.plain("/playnow/*", paths::page);
        server.bolt("/sdk/signInWithTicket.nx", BoltCrypto.Type.COMMON, paths::signInWithTicket);
    }

    private JsonObject signInWithTicket(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String ticket = call.param("ticket");
        String member = ticket == null ? null : tickets.remove(ticket);
        if (member == null) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "the ticket is not valid");
        }
        return AuthPaths.of(server).signInMember(PLAY_NOW, member);
    }

    private void page(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String type = request.path.substring("/playnow/".length());
        if ("ticket".equals(type)) {
            String user = query.get("user");
            if (user == null || user.isEmpty()) {
                reply(exchange, 400, "application/json", "{\"error\":\"user is needed\"}");
                return;
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, "playnow-" + user);
            JsonObject answer = new JsonObject();
            answer.addProperty("ticket", ticket);
            reply(exchange, 200, "application/json", answer.toString());
            return;
        }
        String body;
        switch (type) {
            case "signin":
                body = "<h1>PlayNow</h1><p>Sign in to play (" + query.get("platform") + ", " + query.get("locale") + ")</p>"
                        + "<button>Sign in</button><a href=\"#other\">Other login</a><a href=\"#account\">Account</a>";
                break;
            case "signout":
                body = "<h1>PlayNow</h1><button>Sign out</button><a href=\"#other\">Other login</a>";
                break;
            case "code":
                body = "<h1>PlayNow code</h1><p id=\"code\">" + UUID.randomUUID().toString().substring(0, 8).toUpperCase() + "</p>";
                break;
            default:
                reply(exchange, 404, "text/plain; charset=utf-8", "no PlayNow page " + type);
                return;
        }
        reply(exchange, 200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        ToyServerStandIn.reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }
}
