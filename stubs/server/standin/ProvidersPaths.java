package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sign-in providers' side, reached as "<stand-in>/<provider host>/<path>" (the SDK's oauthHost setting): an
 * OpenID identity server for Google and Facebook (discovery, authorization, token, user info) and Apple's web
 * sign-in page, the ID/password check, LINE's authorization with the game server's callback, and Beanfun's login page (its tokens name the Beanfun user to the sign-in). The user of this machine
 * approves every authorization; a user's id at a provider is derived
 * from the client id (and, for Apple, the Apple ID typed into the page), so the same user comes back each time.
 * Codes and tokens are issued at random and kept in memory; the token endpoint takes a code once, for the client
 * and redirect URI it was issued to.
 */
final class ProvidersPaths {
    private static final String GOOGLE = "/accounts.google.com";
    private static final String FACEBOOK = "/www.facebook.com";

    /** An authorization code and what it was issued for. */
    private static final class Grant {
        final String issuer;
        final String clientId;
        final String redirectUri;
        final String nonce;
        final String sub;

        Grant(String issuer, String clientId, String redirectUri, String nonce, String sub) {
            this.issuer = issuer;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.nonce = nonce;
            this.sub = sub;
        }
    }

    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    /** Access token to the grant it was issued for. */
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();

    static void register(ToyServerStandIn server) {
        ProvidersPaths paths = new ProvidersPaths();
        server.plain(GOOGLE + "/.well-known/openid-configuration", (r, e) -> paths.discovery(GOOGLE, true, r, e));
        server.plain(GOOGLE + "/o/oauth2/v2/auth", (r, e) -> paths.authorize(GOOGLE, r, e));
        server.plain("/oauth2.googleapis.com/token", paths::token);
        server.plain("/openidconnect.googleapis.com/v1/userinfo", paths::userInfo);
        // Facebook's discovery names no token endpoint; the SDK then uses its own (graph.facebook.com).
        server.plain(FACEBOOK + "/.well-known/openid-configuration", (r, e) -> paths.discovery(FACEBOOK, false, r, e));
        server.plain(FACEBOOK + "/dialog/oauth", (r, e) -> paths.authorize(FACEBOOK, r, e));
        server.plain("/graph.facebook.com/oauth/access_token", paths::token);
        server.plain("/graph.facebook.com/v2.11/me", paths::graphMe);
        server.plain("/page/appleid/login/*", paths::applePage);
        server.plain("/openid.beanfun.com/Login", paths::beanfunLogin);
        server.plain("/access.line.me/oauth2/v2.1/authorize", (r, e) -> paths.authorize("/access.line.me", r, e));
        server.plain("/auth/callback/line.nx", paths::lineCallback);
        server.bolt("/sdk/validateNXLogin.nx", BoltCrypto.Type.COMMON, paths::nexonComLogin);
        server.bolt("/sdk/getNexonSNByNXKLogin.nx", BoltCrypto.Type.COMMON, paths::nexonComLogin);
    }

    /** IDs of the ID/password accounts to their password; an ID's first check sets its password, as its sign-up would have. */
    private final Map<String, String> nexonComPasswords = new ConcurrentHashMap<>();

    /** Checks an ID and password and answers the account the ID names. */
    private JsonObject nexonComLogin(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String id = call.param("id");
        String password = call.param("passwd");
        if (id == null || id.isEmpty() || password == null || password.isEmpty()) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "id and passwd are needed");
        }
        String known = nexonComPasswords.putIfAbsent(id, password);
        if (known != null && !known.equals(password)) {
            throw new ToyServerStandIn.BoltError("EMAIL_LOGIN_PASSWORD_INVALID", "The ID or password is wrong.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("memberId", id);
        result.addProperty("memberType", 11);
        result.addProperty("guid", "");
        result.addProperty("nexonSN", Integer.toUnsignedLong(id.hashCode()));
        return result;
    }

    /**
     * The game's server where LINE sends the user back: it redeems the code (issued by LINE's authorization
     * above, for this redirect URI) and sends the app its LINE user id and a token, on nexonlineauth://<package>/
     * (the package from the state "<client id>:<package>", base64); a code it does not know ends on /fail.
     */
    private void lineCallback(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String state = query.get("state");
        String packageName = "";
        try {
            String decoded = new String(Base64.getDecoder().decode(state == null ? "" : state), StandardCharsets.UTF_8);
            packageName = decoded.substring(decoded.indexOf(':') + 1);
        } catch (IllegalArgumentException e) {
            // no package: the answer goes nowhere
        }
        String code = query.get("code");
        Grant grant = code == null ? null : codes.remove(code);
        String location;
        if (grant == null || !grant.redirectUri.equals(base(request) + request.path)) {
            location = "nexonlineauth://" + packageName + "/fail?error=invalid_grant";
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            accessTokens.put(token, grant);
            location = "nexonlineauth://" + packageName + "/complete?token=" + enc(token) + "&userId=" + enc("U" + grant.sub);
        }
        exchange.getResponseHeaders().set("Location", location);
        ToyServerStandIn.reply(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** Access tokens of the providers whose sign-in answers a token only (Beanfun) to their user's id there. */
    private static final Map<String, String> tokenOwners = new ConcurrentHashMap<>();

    /** The user at the provider that the token was issued to, or null. */
    static String tokenOwner(String token) {
        return token == null ? null : tokenOwners.get(token);
    }

    /**
     * Beanfun's login page: a form for the account; the account posted signs in and the page goes on to the game's
     * view with a new access token (a link the SDK intercepts without loading it).
     */
    private void beanfunLogin(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String clientId = ToyServerStandIn.query(request.query).get("clientId");
        if (clientId == null || clientId.isEmpty()) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8", "clientId is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("GET".equals(request.method)) {
            String html = "<html><head><title>beanfun!</title></head><body><form method=\"post\">"
                    + "<input name=\"account\"/><button type=\"submit\">Login</button></form></body></html>";
            ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String account = ToyServerStandIn.query(request.body).get("account");
        if (account == null || account.isEmpty()) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8", "account is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenOwners.put(token, hash("beanfun|" + clientId + "|" + account));
        long expiresAt = System.currentTimeMillis() / 1000 + 3600;
        exchange.getResponseHeaders().set("Location", "https://galaxy.beanfun.com/webapi/view/?access_token=" + token
                + "&expired_at=" + expiresAt);
        ToyServerStandIn.reply(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    private static String base(ToyServerStandIn.Received request) {
        return "http://" + request.header("host");
    }

    private void discovery(String provider, boolean withTokenEndpoint, ToyServerStandIn.Received request,
                           HttpExchange exchange) throws IOException {
        String base = base(request);
        JsonObject doc = new JsonObject();
        doc.addProperty("issuer", base + provider);
        doc.addProperty("authorization_endpoint", base + provider + (GOOGLE.equals(provider) ? "/o/oauth2/v2/auth" : "/dialog/oauth"));
        if (withTokenEndpoint) {
            doc.addProperty("token_endpoint", base + "/oauth2.googleapis.com/token");
            doc.addProperty("userinfo_endpoint", base + "/openidconnect.googleapis.com/v1/userinfo");
        }
        doc.addProperty("jwks_uri", base + provider + "/certs");
        doc.add("response_types_supported", array("code"));
        doc.add("subject_types_supported", array("public"));
        doc.add("id_token_signing_alg_values_supported", array("none"));
        json(exchange, 200, doc);
    }

    /** The user approves: a redirect to the redirect URI with a new code and the request's state. */
    private void authorize(String provider, ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        String clientId = query.get("client_id");
        String redirectUri = query.get("redirect_uri");
        if (clientId == null || clientId.isEmpty() || redirectUri == null || !"code".equals(query.get("response_type"))) {
            ToyServerStandIn.reply(exchange, 400, "text/plain; charset=utf-8",
                    "client_id, redirect_uri and response_type=code are required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, new Grant(base(request) + provider, clientId, redirectUri, query.get("nonce"),
                hash(provider + "|" + clientId)));
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + enc(code)
                + (query.get("state") != null ? "&state=" + enc(query.get("state")) : "");
        exchange.getResponseHeaders().set("Location", location);
        ToyServerStandIn.reply(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** Code for tokens; the client is told by its Basic authorization (or client_id in the form). */
    private void token(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> form = ToyServerStandIn.query(request.body);
        String clientId = form.get("client_id");
        String authorization = request.header("authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            clientId = URLDecoder.decode(pair.substring(0, pair.indexOf(':')), StandardCharsets.UTF_8);
        }
        Grant grant = form.get("code") == null ? null : codes.remove(form.get("code"));
        if (!"POST".equals(request.method) || !"authorization_code".equals(form.get("grant_type")) || grant == null
                || !grant.clientId.equals(clientId) || !grant.redirectUri.equals(form.get("redirect_uri"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            json(exchange, 400, error);
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, grant);
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", grant.issuer);
        claims.addProperty("aud", grant.clientId);
        claims.addProperty("sub", grant.sub);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        if (grant.nonce != null) claims.addProperty("nonce", grant.nonce);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        answer.addProperty("id_token", jwt(claims));
        json(exchange, 200, answer);
    }

    private void userInfo(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String authorization = request.header("authorization");
        Grant grant = authorization != null && authorization.startsWith("Bearer ")
                ? accessTokens.get(authorization.substring(7).trim()) : null;
        if (grant == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_token");
            json(exchange, 401, error);
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("sub", grant.sub);
        json(exchange, 200, user);
    }

    /** The user's id and its token for the business (the same for each app of the business: from the user alone). */
    private void graphMe(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        Map<String, String> query = ToyServerStandIn.query(request.query);
        Grant grant = query.get("access_token") == null ? null : accessTokens.get(query.get("access_token"));
        if (grant == null) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid access_token");
            json(exchange, 400, error);
            return;
        }
        JsonObject me = new JsonObject();
        me.addProperty("id", grant.sub);
        if (String.valueOf(query.get("fields")).contains("token_for_business")) {
            me.addProperty("token_for_business", hash("business|" + grant.sub));
        }
        json(exchange, 200, me);
    }

    /**
     * Apple's sign-in page. GET: the page, a form for the Apple ID. POST (the form, appleId=...): a redirect to
     * the complete scheme with the tokens of that Apple ID for this client; without an Apple ID, to the fail
     * scheme with user_cancelled_authorize.
     */
    private void applePage(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String clientId = request.path.substring("/page/appleid/login/".length()).replace(".nx", "");
        String bundleId = ToyServerStandIn.query(request.query).get("bundleid");
        if ("GET".equals(request.method)) {
            String html = "<html><head><title>Sign in with Apple</title></head><body><form method=\"post\">"
                    + "<p id=\"bundleid\">" + bundleId + "</p><input name=\"appleId\"/>"
                    + "<button type=\"submit\">Continue</button></form>"
                    + "<a href=\"nexon://apple-sign-in/fail?error=user_cancelled_authorize\">Cancel</a></body></html>";
            ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String appleId = ToyServerStandIn.query(request.body).get("appleId");
        String location;
        if (appleId == null || appleId.isEmpty() || bundleId == null) {
            location = "nexon://apple-sign-in/fail?error=user_cancelled_authorize";
        } else {
            long now = System.currentTimeMillis() / 1000;
            JsonObject claims = new JsonObject();
            claims.addProperty("iss", base(request) + "/appleid");
            claims.addProperty("aud", bundleId);
            claims.addProperty("sub", hash("apple|" + clientId + "|" + appleId));
            claims.addProperty("email", appleId);
            claims.addProperty("iat", now);
            claims.addProperty("exp", now + 600);
            JsonObject token = new JsonObject();
            token.addProperty("id_token", jwt(claims));
            token.addProperty("refresh_token", UUID.randomUUID().toString());
            location = "nexon://apple-sign-in/complete?token=" + enc(token.toString());
        }
        exchange.getResponseHeaders().set("Location", location);
        ToyServerStandIn.reply(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    /** An unsigned JWT (alg none) of the claims. */
    private static String jwt(JsonObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 10; i++) hex.append(String.format("%02x", digest[i]));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static void json(HttpExchange exchange, int status, JsonObject body) throws IOException {
        ToyServerStandIn.reply(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
