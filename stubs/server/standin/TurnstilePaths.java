package standin;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Turnstile check of the InSign server: while ToyServerStandIn.turnstileRequired is on, signIn.nx asks for the
 * token of a passed check (cfToken). The check's page (/security-check/turnstile?gid=...) tells the SDK it is up on
 * the insign:// scheme; its Verify link (the widget passed) redirects to the scheme with a new token, each good for
 * one sign-in.
 */
final class TurnstilePaths {
    private static final String RESPONSE_SCHEME = "insign://security-check/turnstile";

    /** Each server's tokens of passed checks to the game (gid) they were given for; a sign-in uses one up. */
    private static final Map<ToyServerStandIn, Map<String, String>> TOKENS = new ConcurrentHashMap<>();

    private TurnstilePaths() {
    }

    static void register(ToyServerStandIn server) {
        Map<String, String> tokens = new ConcurrentHashMap<>();
        TOKENS.put(server, tokens);
        server.plain("/security-check/turnstile", TurnstilePaths::page);
        server.plain("/security-check/turnstile/solve", (request, exchange) -> solve(tokens, request, exchange));
    }

    /** Whether a sign-in may go on: no check is asked for, or it brings the token of a passed one (used up here). */
    static void checkSignIn(ToyServerStandIn server, String cfToken) throws ToyServerStandIn.BoltError {
        if (!server.turnstileRequired) return;
        Map<String, String> tokens = TOKENS.get(server);
        if (cfToken == null || tokens == null || tokens.remove(cfToken) == null) {
            throw new ToyServerStandIn.BoltError("NeedTurnstileVerification", "A security check is needed.");
        }
    }

    /** The check's page for the game: the widget's Verify link, and the script that reports the page is up. */
    private static void page(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String gid = ToyServerStandIn.query(request.query).get("gid");
        if (gid == null || gid.isEmpty()) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8", "gid is needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><body><h1>Security check</h1>"
                + "<a id=\"verify\" href=\"/security-check/turnstile/solve?gid=" + gid + "\">Verify you are human</a>"
                + "<script>location.href='" + RESPONSE_SCHEME + "?success=true&initialized=true';</script>"
                + "</body></html>";
        ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** The widget passed: a redirect to the scheme with a new token for the game. */
    private static void solve(Map<String, String> tokens, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String gid = ToyServerStandIn.query(request.query).get("gid");
        if (gid == null || gid.isEmpty()) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8", "gid is needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, gid);
        exchange.getResponseHeaders().add("Location", RESPONSE_SCHEME + "?success=true&turnstile_token=" + token);
        ToyServerStandIn.reply(exchange, 302, "text/plain", new byte[0]);
    }
}
