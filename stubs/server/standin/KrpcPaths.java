package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A membership's deletion: the game server issues the signed-in account an encrypted token, the membership's
 * unregister page (on the page server) takes the token and the service's member access code and, when the member
 * confirms there, withdraws the membership; the status lookup then answers WITHDRAWAL_PROCESSING_BY_THE_USER.
 */
final class KrpcPaths {
    static final String UNREGISTER_PAGE = "/membership/unregister";

    /** The service's member access code, sent to the SDK with enterToy's service. */
    private final String memberAccessCode = UUID.randomUUID().toString().replace("-", "");
    /** Encrypted tokens issued, to the account (npsn) they name; a withdrawal uses its token up. */
    private final Map<String, Long> encryptTokens = new ConcurrentHashMap<>();
    /** Accounts whose membership was withdrawn at the unregister page. */
    private final Set<Long> withdrawn = ConcurrentHashMap.newKeySet();

    private KrpcPaths() {
    }

    static void register(ToyServerStandIn server) {
        KrpcPaths paths = new KrpcPaths();
        server.serviceInfo().addProperty("nkMemberAccessCode", paths.memberAccessCode);
        server.bolt("/sdk/getEncryptTokenByNexonSN.nx", BoltCrypto.Type.COMMON, paths::getEncryptToken);
        server.bolt("/sdk/getNexonUserStatus.nx", BoltCrypto.Type.COMMON, paths::getUserStatus);
        server.plain(UNREGISTER_PAGE, paths::unregisterPage);
    }

    /** A new encrypted token for the signed-in account. */
    private JsonObject getEncryptToken(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        String token = UUID.randomUUID().toString().replace("-", "");
        encryptTokens.put(token, call.account.npsn);
        JsonObject result = new JsonObject();
        result.addProperty("encrypt", token);
        return result;
    }

    /** SUCCESS while the signed-in account's membership stands. */
    private JsonObject getUserStatus(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        if (call.param("memType") == null) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "memType is needed");
        if (withdrawn.contains(call.account.npsn)) {
            throw new ToyServerStandIn.BoltError("WITHDRAWAL_PROCESSING_BY_THE_USER", "The membership has been withdrawn.");
        }
        return new JsonObject();
    }

    /**
     * GET: the page for a token this server issued and the service's access code, with the button that confirms;
     * POST (the button, the token as appCrypt): withdraws the token's membership and uses the token up.
     */
    private void unregisterPage(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        boolean confirm = "POST".equals(request.method);
        Map<String, String> values = ToyServerStandIn.query(confirm ? request.body : request.query);
        String token = values.get("appCrypt");
        Long npsn = token == null ? null : encryptTokens.get(token);
        if (npsn == null || (!confirm && !memberAccessCode.equals(values.get("memberAccessCode")))) {
            page(exchange, 403, "<h1>This link is not valid.</h1>");
            return;
        }
        if (!confirm) {
            page(exchange, 200, "<h1>Delete membership</h1><p>Account " + npsn + "</p>"
                    + "<form method=\"post\" action=\"" + UNREGISTER_PAGE + "\">"
                    + "<input type=\"hidden\" name=\"appCrypt\" value=\"" + token + "\">"
                    + "<button type=\"submit\">Delete</button></form>");
            return;
        }
        encryptTokens.remove(token);
        withdrawn.add(npsn);
        page(exchange, 200, "<h1>Your membership has been deleted.</h1>");
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        String html = "<html><body>" + body + "</body></html>";
        ToyServerStandIn.reply(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
