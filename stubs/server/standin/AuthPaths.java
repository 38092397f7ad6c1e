package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in paths: a member (login type and member id: a guest's device id, a provider's user id with its token) is
 * signed in to its account; the first sign-in makes the account (ToyServerStandIn.newAccount), each sign-in gives the account a fresh token.
 */
final class AuthPaths {
    /** Login types as the SDK numbers them (NXToyLoginType). */
    static final int GUEST = 1;
    static final int EMAIL = 2;

    private final ToyServerStandIn server;
    /** "memType:memID" to the account's npsn. */
    private final Map<String, Long> members = new ConcurrentHashMap<>();
    /** E-mail accounts: the address to its password as signed up. */
    private final Map<String, String> emailPasswords = new ConcurrentHashMap<>();

    private AuthPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        AuthPaths paths = new AuthPaths(server);
        server.bolt("/sdk/signIn.nx", BoltCrypto.Type.COMMON, paths::signIn);
        server.bolt("/sdk/logoutSVC.nx", BoltCrypto.Type.COMMON, paths::logoutSVC);
        server.bolt("/sdk/isRegisteredNPAA.nx", BoltCrypto.Type.COMMON, paths::isRegisteredNPAA);
        server.bolt("/sdk/signUpNPAA.nx", BoltCrypto.Type.COMMON, paths::signUpNPAA);
        server.bolt("/sdk/requestResetPasswordNPAA.nx", BoltCrypto.Type.COMMON, paths::requestResetPasswordNPAA);
    }

    private JsonObject signIn(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String memType = call.param("memType");
        String memID = call.param("memID");
        // a sign-in on the console web login page: its ticket names the member
        if (memType != null && call.param("webTicket") != null) {
            return signInMember(Integer.parseInt(memType), ConsolePaths.memberOfTicket(server, call.param("webTicket"), memType));
        }
        if (memType == null || memID == null || memID.isEmpty()) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "memType and memID are needed");
        }
        int loginType = Integer.parseInt(memType);
        if (loginType == EMAIL) {
            String password = emailPasswords.get(memID);
            if (password == null) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "no e-mail account " + memID);
            if (!password.equals(call.param("passwd"))) {
                throw new ToyServerStandIn.BoltError("EMAIL_LOGIN_PASSWORD_INVALID", "The password is not correct.");
            }
        } else {
            // a guest is its device's id; a provider's member comes with the token the provider gave it
            String token = call.param("passwd");
            if (loginType != GUEST && (loginType < 2 || loginType > 25 || token == null || token.isEmpty())) {
                throw new ToyServerStandIn.BoltError("INVALID_ARGS", "login type " + loginType + " needs a member and its token");
            }
        }
        ArenaPaths.checkSignIn(server, loginType + ":" + memID, call.param("securityToken"));
        return signInMember(loginType, memID);
    }

    /** Signs the member in to its account, making the account at its first sign-in. */
    private JsonObject signInMember(int loginType, String memID) throws ToyServerStandIn.BoltError {
        String key = loginType + ":" + memID;
        Long npsn = members.get(key);
        boolean isNew = npsn == null;
        ToyServerStandIn.Account account = isNew ? server.newAccount() : server.account(npsn);
        if (account.banned) throw new ToyServerStandIn.BoltError("AUTH_BANNED_USER", "This account is banned.");
        if (isNew) members.put(key, account.npsn);
        else account.npToken = UUID.randomUUID().toString().replace("-", "");
        account.tokenExpired = false;

        JsonObject result = new JsonObject();
        result.addProperty("guid", account.guid);
        result.addProperty("npSN", account.npsn);
        result.addProperty("npToken", account.npToken);
        result.addProperty("memberId", memID);
        result.addProperty("memberType", loginType);
        result.addProperty("isNewUser", isNew ? 1 : 0);
        result.addProperty("loginResultType", 0);
        result.add("termsAgree", new JsonArray());
        return result;
    }

    /** isRegistered is 1 when an e-mail account has the address. */
    private JsonObject isRegisteredNPAA(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String email = call.param("email");
        if (email == null || email.isEmpty()) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "email is needed");
        JsonObject result = new JsonObject();
        result.addProperty("isRegistered", emailPasswords.containsKey(email) ? 1 : 0);
        return result;
    }

    /** Makes the e-mail account with its password and signs it in; an address already taken is refused. */
    private JsonObject signUpNPAA(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String email = call.param("memID");
        String password = call.param("passwd");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "memID and passwd are needed");
        }
        if (emailPasswords.putIfAbsent(email, password) != null) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "an account already uses " + email);
        }
        return signInMember(EMAIL, email);
    }

    /** A reset for a known e-mail account succeeds (a mail server would send the link); others are refused. */
    private JsonObject requestResetPasswordNPAA(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String email = call.param("email");
        if (email == null || !emailPasswords.containsKey(email)) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "no e-mail account " + email);
        }
        return new JsonObject();
    }

    /** Ends the session of the account the token names: the token stops working. */
    private JsonObject logoutSVC(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        call.account.npToken = UUID.randomUUID().toString().replace("-", "");
        return new JsonObject();
    }
}
