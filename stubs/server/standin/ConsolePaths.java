package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The console accounts' web login page (InSign's auth-selector): the player signs in there with a console account
 * (signed_in_by xbox, psn, steam or nintendo, and the account's name) and the page redirects to the app with a web
 * ticket; signIn.nx trades the ticket (once) for the account of that console member. The page's other-login link
 * redirects to the nexonlogin host. It redirects to the app's scheme: its application id.
 */
final class ConsolePaths {
    private static final Map<String, Integer> LOGIN_TYPES = Map.of("xbox", 23, "psn", 24, "steam", 22, "nintendo", 25);
    /** Tickets of each server to "memType:memID". */
    private static final Map<ToyServerStandIn, Map<String, String>> TICKETS = new ConcurrentHashMap<>();

    private ConsolePaths() {
    }

    static void register(ToyServerStandIn server) {
        Map<String, String> tickets = new ConcurrentHashMap<>();
        TICKETS.put(server, tickets);
        server.plain("/auth-selector", (request, exchange) -> page(tickets, request, exchange));
    }

    /** The member ("memType:memID") the ticket was given for, once; an unknown ticket or another login type is refused. */
    static String memberOfTicket(ToyServerStandIn server, String ticket, String memType) throws ToyServerStandIn.BoltError {
        String member = TICKETS.get(server).remove(ticket);
        if (member == null || !member.startsWith(memType + ":")) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "the web ticket is not valid");
        }
        return member.substring(member.indexOf(':') + 1);
    }

    private static void page(Map<String, String> tickets, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String by = query.get("signed_in_by");
        String location = null;
        String scheme = query.get("applicationid");
        if ("nexonlogin".equals(query.get("link"))) {
            location = scheme + "://nexonlogin";
        } else if (by != null && LOGIN_TYPES.containsKey(by) && query.get("user") != null) {
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, LOGIN_TYPES.get(by) + ":" + by + "-" + query.get("user"));
            location = scheme + "://signinresult?web_ticket=" + ticket + "&signed_in_by=" + by;
        }
        if (location == null) {
            String page = "<html><body><h1>Sign in</h1><a href=\"?link=nexonlogin\">Other login</a></body></html>";
            ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().add("Location", location);
        ToyServerStandIn.reply(exchange, 302, "text/plain", new byte[0]);
    }
}
