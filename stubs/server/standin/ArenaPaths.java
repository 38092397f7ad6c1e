package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Arena account's second factor: a member listed in ToyServerStandIn.arenaOtpCodes ("memType:memID" to the
 * code its authenticator shows) has to pass the ArenaFront code page before it signs in. The page answers a result
 * token on the gamescale:// scheme, the SDK trades it for a security token, and signIn.nx asks for that token.
 */
final class ArenaPaths {
    /** NXToyGetUserSecurityInfoResult.SecurityState.ARENA_OTP_USER. */
    private static final int ARENA_OTP_USER = 1;
    private static final String VERIFY_SCHEME = "gamescale://signin/arena/2fa/verify";

    private final ToyServerStandIn server;
    /** The page's verify token to the member it checks. */
    private final Map<String, String> verifyTokens = new ConcurrentHashMap<>();
    /** The page's result token to the member that passed. */
    private final Map<String, String> resultTokens = new ConcurrentHashMap<>();
    /** Security tokens to the member they let sign in (once). */
    private static final Map<ToyServerStandIn, Map<String, String>> SECURITY_TOKENS = new ConcurrentHashMap<>();

    private ArenaPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        ArenaPaths paths = new ArenaPaths(server);
        SECURITY_TOKENS.put(server, new ConcurrentHashMap<>());
        server.bolt("/sdk/getArenaUserSecurityInfo.nx", BoltCrypto.Type.COMMON, paths::getArenaUserSecurityInfo);
        server.bolt("/sdk/validateSecurityInfoWithNexonOtp.nx", BoltCrypto.Type.COMMON, paths::validate);
        server.plain("/account/gamescale/verify-code", paths::codePage);
    }

    /** Whether the member may sign in: it has no second factor, or the call brings a security token it got for it. */
    static void checkSignIn(ToyServerStandIn server, String member, String securityToken) throws ToyServerStandIn.BoltError {
        if (!server.arenaOtpCodes.containsKey(member)) return;
        Map<String, String> tokens = SECURITY_TOKENS.get(server);
        if (securityToken == null || tokens == null || !member.equals(tokens.remove(securityToken))) {
            throw new ToyServerStandIn.BoltError("NEED_OTP_AUTHENTICATION", "The account's second factor is needed.");
        }
    }

    private JsonObject getArenaUserSecurityInfo(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String memType = call.param("memType");
        String memID = call.param("memID") != null ? call.param("memID") : call.param("platformUserId");
        if (memType == null || memID == null) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "memType and memID are needed");
        String member = memType + ":" + memID;
        JsonObject result = new JsonObject();
        result.addProperty("memberId", memID);
        result.addProperty("memberType", Integer.parseInt(memType));
        if (!server.arenaOtpCodes.containsKey(member)) {
            result.addProperty("securityState", 0);
            result.addProperty("securityId", "");
            return result;
        }
        String verifyToken = UUID.randomUUID().toString();
        verifyTokens.put(verifyToken, member);
        String globalUserNo = Integer.toString(Math.abs(member.hashCode()));
        result.addProperty("securityState", ARENA_OTP_USER);
        result.addProperty("securityId", Base64.getEncoder().encodeToString(
                (globalUserNo + "|" + verifyToken).getBytes(StandardCharsets.UTF_8)));
        return result;
    }

    private JsonObject validate(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String member = resultTokens.remove(String.valueOf(call.param("mfaVerifyResultToken")));
        if (member == null) throw new ToyServerStandIn.BoltError("NEED_OTP_AUTHENTICATION", "The code check is not valid.");
        String securityToken = UUID.randomUUID().toString();
        SECURITY_TOKENS.get(server).put(securityToken, member);
        JsonObject result = new JsonObject();
        result.addProperty("toySecurityToken", securityToken);
        result.addProperty("securityState", ARENA_OTP_USER);
        return result;
    }

    /**
     * The code page: without a code a form; with one (the player's typed code) a redirect to the verify scheme with
     * a result token when the code is the member's, else with the error.
     */
    private void codePage(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String member = verifyTokens.get(String.valueOf(query.get("mfaVerifyToken")));
        String code = query.get("code");
        if (code == null) {
            String page = "<html><body><h1>Verification code</h1><form><input name=\"code\"/>"
                    + "<button>Verify</button></form></body></html>";
            ToyServerStandIn.reply(exchange, member == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String location;
        if (member != null && code.equals(server.arenaOtpCodes.get(member))) {
            verifyTokens.remove(query.get("mfaVerifyToken"));
            String resultToken = UUID.randomUUID().toString();
            resultTokens.put(resultToken, member);
            location = VERIFY_SCHEME + "?mfaVerifyResultToken=" + resultToken;
        } else {
            location = VERIFY_SCHEME + "?errorCode=2009&errorMessage=" + URLEncoder.encode("The code is not correct.", StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Location", location);
        ToyServerStandIn.reply(exchange, 302, "text/plain", new byte[0]);
    }
}
