package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The move of a legacy account to an Arena account. An account the server marks (mustMoveToArena) can no longer sign
 * in with its old login type: signIn.nx answers NeedToCreateArenaAccount with a token for the move. With it the
 * SDK reads the notice info, makes (or signs in to) an Arena account, verifies its e-mail address with the code the
 * server mails (mailedCode: this machine's mail box) and links the Arena member to the old account, which it signs in
 * to from then on.
 */
public final class MigrationPaths {
    private static final Map<ToyServerStandIn, MigrationPaths> OF = new WeakHashMap<>();

    /** An Arena account made here: its number, the SHA-512 of its password, its e-mail check and its game account. */
    private static final class ArenaAccount {
        final String globalUserNo;
        final String passwordHash;
        volatile boolean verified;
        volatile String code;
        volatile Long linkedNpsn;

        ArenaAccount(String globalUserNo, String passwordHash) {
            this.globalUserNo = globalUserNo;
            this.passwordHash = passwordHash;
        }
    }

    /** A move that a refused sign-in began: the old account, its member and the e-mail its sign-in sent. */
    private static final class Move {
        final long npsn;
        final int memType;
        final String memID;
        final String email;

        Move(long npsn, int memType, String memID, String email) {
            this.npsn = npsn;
            this.memType = memType;
            this.memID = memID;
            this.email = email;
        }
    }

    private final ToyServerStandIn server;
    private final Set<Long> mustMove = ConcurrentHashMap.newKeySet();
    /** When each account last signed in (epoch ms). */
    private final Map<Long, Long> lastPlayed = new ConcurrentHashMap<>();
    /** The move tokens to their move. */
    private final Map<String, Move> moves = new ConcurrentHashMap<>();
    /** Arena accounts by e-mail address. */
    private final Map<String, ArenaAccount> arenaAccounts = new ConcurrentHashMap<>();
    private final AtomicLong lastGlobalUserNo = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 100L);
    private final SecureRandom random = new SecureRandom();

    private MigrationPaths(ToyServerStandIn server) {
        this.server = server;
    }

    static void register(ToyServerStandIn server) {
        MigrationPaths paths = new MigrationPaths(server);
        synchronized (OF) {
            OF.put(server, paths);
        }
        server.bolt("/sdk/getConflictUserInfo.nx", BoltCrypto.Type.COMMON, paths::getConflictUserInfo);
        server.bolt("/sdk/arenaSignUp.nx", BoltCrypto.Type.COMMON, paths::arenaSignUp);
        server.bolt("/sdk/arenaSendCodeByEmail.nx", BoltCrypto.Type.COMMON, paths::arenaSendCodeByEmail);
        server.bolt("/sdk/arenaVerifyCode.nx", BoltCrypto.Type.COMMON, paths::arenaVerifyCode);
        server.bolt("/sdk/getGlobalUserNoByArenaLogin.nx", BoltCrypto.Type.COMMON, paths::getGlobalUserNoByArenaLogin);
        server.bolt("/sdk/linkMembership.nx", BoltCrypto.Type.COMMON, paths::linkMembership);
        server.plain("/arena/migration-guide", paths::guidePage);
    }

    public static MigrationPaths of(ToyServerStandIn server) {
        synchronized (OF) {
            return OF.get(server);
        }
    }

    /** The account has to move to an Arena account before it signs in again. */
    public void mustMoveToArena(long npsn) {
        mustMove.add(npsn);
    }

    /** The last code mailed to the address (null: none). */
    public String mailedCode(String email) {
        ArenaAccount account = arenaAccounts.get(email);
        return account == null ? null : account.code;
    }

    /** The guid of the game account the Arena account of the address is linked to (null: none). */
    public String linkedGuid(String email) {
        ArenaAccount account = arenaAccounts.get(email);
        Long npsn = account == null ? null : account.linkedNpsn;
        return npsn == null ? null : Long.toString(npsn);
    }

    // ---------------------------------------------------------------- what signIn.nx asks

    /**
     * Whether an Arena sign-in is for an account made here: false when the address has none (AuthPaths' own rule
     * applies), true when the password is its own; a wrong password or an unverified address is refused.
     */
    static boolean checkArenaSignIn(ToyServerStandIn server, String email, String password) throws ToyServerStandIn.BoltError {
        MigrationPaths paths = of(server);
        ArenaAccount account = paths == null ? null : paths.arenaAccounts.get(email);
        if (account == null) return false;
        if (password == null || !account.passwordHash.equalsIgnoreCase(sha512(password))) {
            throw new ToyServerStandIn.BoltError("EMAIL_LOGIN_PASSWORD_INVALID", "The e-mail address or the password is not correct.");
        }
        if (!account.verified) {
            throw new ToyServerStandIn.BoltError("ArenaAuthNeedEmailVerification", "The e-mail address is not verified yet.");
        }
        return true;
    }

    /** The account an Arena member was linked to by a move (null: none). */
    static Long linkedAccount(ToyServerStandIn server, int memType, String email) {
        MigrationPaths paths = of(server);
        ArenaAccount account = paths == null || memType != AuthPaths.ARENA ? null : paths.arenaAccounts.get(email);
        return account == null ? null : account.linkedNpsn;
    }

    /**
     * The sign-in's answer, or for an account that has to move the NeedToCreateArenaAccount answer with a move
     * token (guid and token) and the old account (prevGuid, prevMemberId, prevMemberType).
     */
    static JsonObject checkSignIn(ToyServerStandIn server, ToyServerStandIn.BoltCall call, int memType, String memID,
                                  JsonObject signedIn) throws ToyServerStandIn.BoltError {
        MigrationPaths paths = of(server);
        long npsn = signedIn.get("npSN").getAsLong();
        if (paths == null) return signedIn;
        if (!paths.mustMove.contains(npsn)) {
            paths.lastPlayed.put(npsn, System.currentTimeMillis());
            return signedIn;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        paths.moves.put(token, new Move(npsn, memType, memID, call.param("email")));
        JsonObject result = new JsonObject();
        result.addProperty("guid", Long.toString(npsn));
        result.addProperty("token", token);
        result.addProperty("prevGuid", Long.toString(npsn));
        result.addProperty("prevMemberId", memID);
        result.addProperty("prevMemberType", memType);
        throw new ToyServerStandIn.BoltError("NeedToCreateArenaAccount", "This account has to move to an Arena account.", result);
    }

    // ---------------------------------------------------------------- Bolt handlers

    /** The move the call's token began; the move's calls carry it as their token. */
    private Move move(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        Move move = call.npToken == null ? null : moves.get(call.npToken);
        if (move == null) throw new ToyServerStandIn.BoltError("TOYSERVER_AUTH_NOT_VALID", "No move to an Arena account goes on with this token.");
        return move;
    }

    /** What the notice shows: the old account's e-mail (masked), when it was last played and the guide page. */
    private JsonObject getConflictUserInfo(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        Move move = move(call);
        if (!Long.toString(move.npsn).equals(call.param("prevGuid")) || !String.valueOf(move.memType).equals(call.param("prevMemType"))) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "The token is for another account.");
        }
        Long played = lastPlayed.get(move.npsn);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject result = new JsonObject();
        result.addProperty("email", mask(move.email));
        result.addProperty("lastAccessedAt", played == null ? "" : format.format(new Date(played)));
        result.addProperty("noticeUrl", server.baseUrl() + "/arena/migration-guide");
        return result;
    }

    /** A new Arena account, its address to be verified with the code mailed to it; a taken address is refused. */
    private JsonObject arenaSignUp(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        move(call);
        String email = call.param("email");
        String passwd = call.param("passwd");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+") || passwd == null || passwd.isEmpty()) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "An e-mail address and a password are needed.");
        }
        ArenaAccount account = new ArenaAccount(Long.toString(lastGlobalUserNo.incrementAndGet()), passwd);
        if (arenaAccounts.putIfAbsent(email, account) != null) {
            throw new ToyServerStandIn.BoltError("ArenaAuthAlreadyExistID", "This e-mail address already has an Arena account.");
        }
        account.code = newCode();
        JsonObject result = new JsonObject();
        result.addProperty("globalUserNo", account.globalUserNo);
        return result;
    }

    /** Mails a new code to an address that waits for its check. */
    private JsonObject arenaSendCodeByEmail(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        move(call);
        ArenaAccount account = unverified(call.param("email"));
        account.code = newCode();
        return new JsonObject();
    }

    /** The address is verified when the code is the last one mailed to it. */
    private JsonObject arenaVerifyCode(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        move(call);
        ArenaAccount account = unverified(call.param("email"));
        String code = call.param("code");
        if (code == null || !code.equals(account.code)) {
            throw new ToyServerStandIn.BoltError("PARAMETER_INVALID_ERR", "The code is not correct.");
        }
        account.verified = true;
        account.code = null;
        return new JsonObject();
    }

    /** The Arena account's number and its game account's guid ("" for none), for its address and password. */
    private JsonObject getGlobalUserNoByArenaLogin(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        move(call);
        ArenaAccount account = arenaAccounts.get(String.valueOf(call.param("email")));
        String passwd = call.param("passwd");
        if (account == null || passwd == null || !account.passwordHash.equalsIgnoreCase(passwd)) {
            throw new ToyServerStandIn.BoltError("EMAIL_LOGIN_PASSWORD_INVALID", "The e-mail address or the password is not correct.");
        }
        if (!account.verified) {
            throw new ToyServerStandIn.BoltError("ArenaAuthNeedEmailVerification", "The e-mail address is not verified yet.");
        }
        JsonObject result = new JsonObject();
        result.addProperty("globalUserNo", account.globalUserNo);
        result.addProperty("guid", account.linkedNpsn == null ? "" : Long.toString(account.linkedNpsn));
        return result;
    }

    /**
     * Links the verified Arena account (its number) to the move's old account: its member signs in to that account
     * from then on, the old account no longer has to move and the move's token is used up.
     */
    private JsonObject linkMembership(ToyServerStandIn.BoltCall call) throws ToyServerStandIn.BoltError {
        Move move = move(call);
        if (!String.valueOf(AuthPaths.ARENA).equals(call.param("memType"))
                || !Long.toString(move.npsn).equals(call.param("prevGuid")) || !move.memID.equals(call.param("prevMemID"))) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "Only an Arena member links to the account that moves.");
        }
        ArenaAccount account = null;
        for (ArenaAccount candidate : arenaAccounts.values()) {
            if (candidate.globalUserNo.equals(call.param("memID"))) account = candidate;
        }
        if (account == null || !account.verified) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "No verified Arena account has this number.");
        }
        synchronized (account) {
            if (account.linkedNpsn != null) {
                throw new ToyServerStandIn.BoltError("INVALID_ARGS", "The Arena account already belongs to another game account.");
            }
            account.linkedNpsn = move.npsn;
        }
        mustMove.remove(move.npsn);
        moves.remove(call.npToken);
        return new JsonObject();
    }

    // ---------------------------------------------------------------- plain handlers

    private void guidePage(ToyServerStandIn.Received request, HttpExchange exchange) throws IOException {
        String page = "<html><body><h1>Moving to an Arena account</h1><p>Create an Arena account or sign in to one; "
                + "the game account's progress moves to it, and you sign in with Arena from then on.</p></body></html>";
        ToyServerStandIn.reply(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    private ArenaAccount unverified(String email) throws ToyServerStandIn.BoltError {
        ArenaAccount account = email == null ? null : arenaAccounts.get(email);
        if (account == null || account.verified) {
            throw new ToyServerStandIn.BoltError("INVALID_ARGS", "No Arena account waits for this address's check.");
        }
        return account;
    }

    private String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1_000_000));
    }

    /** "pl***@example.com"; "" for no address. */
    private static String mask(String email) {
        if (email == null || !email.contains("@")) return "";
        String name = email.substring(0, email.indexOf('@'));
        return name.substring(0, Math.min(2, name.length())) + "***" + email.substring(email.indexOf('@'));
    }

    private static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
