package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in paths: a member (login type and member id: a guest's device id, a provider's user id with its token) is
 * signed in to its account; the first sign-in makes the account (ToyServerStandIn.newAccount), each sign-in gives
 * the account a fresh token. E-mail accounts keep their
 * password; a migration token restores its account on another device.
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
    /** Login types whose member signs in with a password (the Arena account): "memType:memID" to its password. */
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    static final int ARENA = 12;
    /** Migration tokens to the account they restore and when they expire (epoch ms). */
    private final Map<String, long[]> migrationTokens = new ConcurrentHashMap<>();
    /** Each account's trusted devices (device uuids), at most MAX_TRUSTED_DEVICES. */
    private final Map<Long, java.util.Set<String>> trustedDevices = new ConcurrentHashMap<>();
    static final int MAX_TRUSTED_DEVICES = 3;
    /** How long a migration token works. */
    static final long MIGRATION_TOKEN_LIFE_MS = 7L * 24 * 60 * 60 * 1000;

    private static final Map<ToyServerStandIn, AuthPaths> OF = new java.util.WeakHashMap<>();

    static AuthPaths of(ToyServerStandIn server) {
        synchronized (OF) {
            return OF.get(server);
        }
    }

    private AuthPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        AuthPaths paths = new AuthPaths(server);
        synchronized (OF) {
            OF.put(server, paths);
        }
        server.bolt("/sdk/signIn.nx", BoltCrypto.Type.COMMON, paths::signIn);
        server.bolt("/sdk/logoutSVC.nx", BoltCrypto.Type.COMMON, paths::logoutSVC);
        server.bolt("/sdk/isRegisteredNPAA.nx", BoltCrypto.Type.COMMON, paths::isRegisteredNPAA);
        server.bolt("/sdk/signUpNPAA.nx", BoltCrypto.Type.COMMON, paths::signUpNPAA);
        server.bolt("/sdk/requestResetPasswordNPAA.nx", BoltCrypto.Type.COMMON, paths::requestResetPasswordNPAA);
        server.bolt("/sdk/createMGToken.nx", BoltCrypto.Type.COMMON, paths::createMGToken);
        server.bolt("/sdk/validateMGToken.nx", BoltCrypto.Type.COMMON, paths::validateMGToken);
        server.bolt("/sdk/migration.nx", BoltCrypto.Type.COMMON, paths::migration);
        server.bolt("/sdk/validateTrustedDevice.nx", BoltCrypto.Type.COMMON, paths::validateTrustedDevice);
        server.bolt("/sdk/getJoinServiceListByNpsn.nx", BoltCrypto.Type.COMMON, paths::getJoinServiceListByNpsn);
        server.bolt("/sdk/deleteAccount.nx", BoltCrypto.Type.COMMON, paths::deleteAccount);
    }

    private JsonObject signIn(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String memType = call.param("memType");
        String memID = call.param("memID");
        // a sign-in on the console web login page: its ticket names the member
        if (memType != null && call.param("webTicket") != null) {
            return signInMember(Integer.parseInt(memType), ConsolePaths.memberOfTicket(server, call.param("webTicket"), memType));
        }
        if (memID == null || memID.isEmpty()) {
            // a provider whose sign-in gives a token only: the member is the token's user there
            memID = ProvidersPaths.tokenOwner(call.param("passwd"));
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
            if (loginType == ARENA && !MigrationPaths.checkArenaSignIn(server, memID, token)) {
                // the first sign-in sets the account's password, later ones must give it
                String known = passwords.putIfAbsent(loginType + ":" + memID, token);
                if (known != null && !known.equals(token)) {
                    throw new ToyServerStandIn.BoltError("EMAIL_LOGIN_PASSWORD_INVALID", "The password is wrong.");
                }
            }
        }
        TurnstilePaths.checkSignIn(server, call.param("cfToken"));
        ArenaPaths.checkSignIn(server, loginType + ":" + memID, call.param("securityToken"));
        // an Arena member that a move to Arena linked signs in to the account that moved
        Long linked = MigrationPaths.linkedAccount(server, loginType, memID);
        if (linked != null) members.put(loginType + ":" + memID, linked);
        return MigrationPaths.checkSignIn(server, call, loginType, memID, signInMember(loginType, memID, call.account));
    }

    /**
     * A provider's sign-in sent with the token of a signed-in account (the SDK's change of account): a member that
     * no account knows yet is linked to that account (loginResultType 1, with the account's terms answers, so the
     * SDK asks for the ones it lacks); a member of another account signs in to that one (2). A guest's sign-in, or
     * one without a valid token, is a plain sign-in (0).
     */
    private JsonObject signInMember(int loginType, String memID, ToyServerStandIn.Account signedIn)
            throws ToyServerStandIn.BoltError {
        if (signedIn == null || signedIn.tokenExpired || loginType == GUEST) return signInMember(loginType, memID);
        Long npsn = members.get(loginType + ":" + memID);
        if (npsn == null) {
            if (signedIn.banned) throw new ToyServerStandIn.BoltError("AUTH_BANNED_USER", "This account is banned.");
            members.put(loginType + ":" + memID, signedIn.npsn);
            JsonObject result = signInMember(loginType, memID);
            result.addProperty("loginResultType", 1);
            result.add("termsAgree", TermsPaths.of(server).termsAgree(signedIn));
            return result;
        }
        JsonObject result = signInMember(loginType, memID);
        if (npsn != signedIn.npsn) result.addProperty("loginResultType", 2);
        return result;
    }

    /** Signs the member in to its account, making the account at its first sign-in. */
    JsonObject signInMember(int loginType, String memID) throws ToyServerStandIn.BoltError {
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
        result.addProperty("npaCode", account.npaCode);
        result.addProperty("umKey", account.umKey);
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

    /** A new migration token (16 letters and digits) for the signed-in account, working for a week. */
    private JsonObject createMGToken(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        String mgToken = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        long expiration = System.currentTimeMillis() + MIGRATION_TOKEN_LIFE_MS;
        migrationTokens.put(mgToken, new long[] {call.account.npsn, expiration});
        JsonObject result = new JsonObject();
        result.addProperty("mgToken", mgToken);
        result.addProperty("expirationDate", expiration);
        return result;
    }

    /** The account a migration token restores; an unknown or expired token is refused. */
    private long[] migrationAccount(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        String mgToken = call.param("mgToken");
        long[] entry = mgToken == null ? null : migrationTokens.get(mgToken);
        if (entry == null) throw new ToyServerStandIn.BoltError("INVALID_ARGS", "The code is not valid.");
        if (entry[1] < System.currentTimeMillis()) throw new ToyServerStandIn.BoltError("TOYSERVER_TOKEN_EXPIRED", "The code has expired.");
        return entry;
    }

    private JsonObject validateMGToken(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        migrationAccount(call);
        return new JsonObject();
    }

    /** Signs this device in to the token's account with a fresh token; the migration token is used up. */
    private JsonObject migration(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        ToyServerStandIn.Account account = server.account(migrationAccount(call)[0]);
        migrationTokens.remove(call.param("mgToken"));
        account.npToken = UUID.randomUUID().toString().replace("-", "");
        account.tokenExpired = false;
        JsonObject result = new JsonObject();
        result.addProperty("npToken", account.npToken);
        result.addProperty("guid", account.guid);
        return result;
    }

    /**
     * This device's standing among the account's trusted devices: 1 registered, 2 none registered, 3 this one not
     * registered, 4 no room for more.
     */
    private JsonObject validateTrustedDevice(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        java.util.Set<String> devices = trustedDevices.getOrDefault(call.account.npsn, java.util.Collections.emptySet());
        String uuid = call.param("uuid");
        int status = devices.contains(uuid) ? 1 : devices.isEmpty() ? 2 : devices.size() < MAX_TRUSTED_DEVICES ? 3 : 4;
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        result.addProperty("maxDeviceCount", MAX_TRUSTED_DEVICES);
        return result;
    }

    /** The games the account plays: on this stand-in, the service it signs in to (mobile), none on PC. */
    private JsonObject getJoinServiceListByNpsn(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        JsonArray mobile = new JsonArray();
        String service = call.header("x-toy-service-id");
        mobile.add("Game " + (service == null ? "" : service));
        JsonObject result = new JsonObject();
        result.add("mobileList", mobile);
        result.add("pcList", new JsonArray());
        return result;
    }

    /** Deletes the signed-in account: its token stops working and its members sign in to a new account later. */
    private JsonObject deleteAccount(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        members.values().removeIf(npsn -> npsn == call.account.npsn);
        emailPasswords.keySet().removeIf(email -> !members.containsKey(EMAIL + ":" + email));
        call.account.npToken = UUID.randomUUID().toString().replace("-", "");
        return new JsonObject();
    }

    /** Ends the session of the account the token names: the token stops working. */
    private JsonObject logoutSVC(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        if (call.account == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "unknown token");
        call.account.npToken = UUID.randomUUID().toString().replace("-", "");
        return new JsonObject();
    }
}
