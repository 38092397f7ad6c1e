/*
 * Carries a user's identifiers, turns the set ones into a key/value map, and compares them either
 * one key at a time or field by field against another instance. The KEY_ constants, plus the
 * literal "sessionid", are the keys written by info() and accepted by isEqualUserInfo, so a key
 * taken from the map can be passed back to the single-key check. In info(), the Long ids count as
 * unset when null or 0, and the string ids when null or empty.
 */
package kr.co.callalin.npaccount.stats.analytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;

public class NPAUserInfo {
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_NEXONSNTYPE = "nexonsntype";
    public static final String KEY_GUID = "guid";
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_ACCOUNTTYPE = "accounttype";
    public static final String KEY_UMK = "umk";
    public static final String KEY_TPATYPE = "tpatype";

    public Long npsn;
    public String guid;
    public String accountNo;
    public String accountType;
    public String sessionId;
    public String umk;
    public Long nexonSn;
    public String nexonSnType;
    public String tpaType;

    public NPAUserInfo() {
    }

    /**
     * Copies all nine fields; String and Long are immutable, so assigning a field on either object
     * later does not change the other.
     */
    public NPAUserInfo(NPAUserInfo userInfo) {
        this.npsn = userInfo.npsn;
        this.guid = userInfo.guid;
        this.nexonSn = userInfo.nexonSn;
        this.nexonSnType = userInfo.nexonSnType;
        this.accountNo = userInfo.accountNo;
        this.accountType = userInfo.accountType;
        this.sessionId = userInfo.sessionId;
        this.umk = userInfo.umk;
        this.tpaType = userInfo.tpaType;
    }

    /**
     * ConcurrentHashMap rejects null values, so each put needs its null guard; zeros and empty
     * strings are also left out, e.g. npsn = 0 with guid = "g1" gives only {guid=g1}.
     */
    public Map<String, Object> info() {
        Map<String, Object> userInfo = new ConcurrentHashMap<>();

        if (npsn != null && npsn != 0)
            userInfo.put(KEY_NPSN, npsn);

        if (guid != null && !guid.isEmpty())
            userInfo.put(KEY_GUID, guid);

        if (sessionId != null && !sessionId.isEmpty())
            userInfo.put("sessionid", sessionId);

        if (accountNo != null && !accountNo.isEmpty())
            userInfo.put(KEY_ACCOUNTNO, accountNo);

        if (accountType != null && !accountType.isEmpty())
            userInfo.put(KEY_ACCOUNTTYPE, accountType);

        if (umk != null && !umk.isEmpty())
            userInfo.put(KEY_UMK, umk);

        if (nexonSn != null && nexonSn != 0)
            userInfo.put(KEY_NEXONSN, nexonSn);

        if (nexonSnType != null && !nexonSnType.isEmpty())
            userInfo.put(KEY_NEXONSNTYPE, nexonSnType);

        if (tpaType != null && !tpaType.isEmpty())
            userInfo.put(KEY_TPATYPE, tpaType);


        return userInfo;
    }

    /**
     * A null npsn or nexonSn counts as absent, the same as 0. nexonSn is only reached when
     * npsn is null or 0.
     */
    public boolean isEmpty() {
        return (((npsn == null || npsn == 0) && (nexonSn == null || nexonSn == 0) && NPAEmptyUtil.isNull(nexonSnType) &&
                NPAEmptyUtil.isNull(guid) && NPAEmptyUtil.isNull(accountNo) && NPAEmptyUtil.isNull(accountType) &&
                NPAEmptyUtil.isNull(sessionId) && NPAEmptyUtil.isNull(umk) && NPAEmptyUtil.isNull(tpaType)));
    }


    /**
     * True only when the key names a known field, that field is non-null and equals(value) holds;
     * an unknown key, a null key or value, or an unset field gives false. The ids are Longs, so an
     * Integer 5 does not match an npsn of 5L.
     */
    public boolean isEqualUserInfo(String key, Object value) {
        if (key == null || value == null)
            return false;

        switch (key) {
            case KEY_NPSN:
                if (npsn != null && npsn.equals(value))
                    return true;
                break;
            case KEY_GUID:
                if (guid != null && guid.equals(value))
                    return true;
                break;

            case KEY_ACCOUNTNO:
                if (accountNo != null && accountNo.equals(value))
                    return true;
                break;

            case KEY_UMK:
                if (umk != null && umk.equals(value))
                    return true;
                break;

            case KEY_NEXONSN:
                if (nexonSn != null && nexonSn.equals(value))
                    return true;
                break;
            case KEY_NEXONSNTYPE:
                if (nexonSnType != null && nexonSnType.equals(value))
                    return true;
                break;

            case KEY_ACCOUNTTYPE:
                if (accountType != null && accountType.equals(value))
                    return true;
                break;
            // No KEY_ constant exists for the session id, so this literal must stay the same as
            // the key used in info().
            case "sessionid":
                if (sessionId != null && sessionId.equals(value))
                    return true;
                break;
            case KEY_TPATYPE:
                if (tpaType != null && tpaType.equals(value))
                    return true;
                break;
        }

        return false;
    }

    /**
     * All nine fields must match. Each field matches when NPAEmptyUtil.isNull holds for the pair,
     * or when this side is not null by that check and equals the other side's value. A null
     * argument gives false.
     */
    public boolean isEquals(NPAUserInfo userInfo) {
        if (userInfo == null) return false;

        // Long.equals compares values, so 7L matches 7L even when held in a different Long object.
        boolean isEquals1 = (NPAEmptyUtil.isNull(npsn, userInfo.npsn)) || (!NPAEmptyUtil.isNull(npsn) && npsn.equals(userInfo.npsn));
        boolean isEquals2 = (NPAEmptyUtil.isNull(guid, userInfo.guid)) || (!NPAEmptyUtil.isNull(guid) && guid.equals(userInfo.guid));
        boolean isEquals3 = (NPAEmptyUtil.isNull(nexonSn, userInfo.nexonSn)) || (!NPAEmptyUtil.isNull(nexonSn) && nexonSn.equals(userInfo.nexonSn));
        boolean isEquals4 = (NPAEmptyUtil.isNull(nexonSnType, userInfo.nexonSnType)) || (!NPAEmptyUtil.isNull(nexonSnType) && nexonSnType.equals(userInfo.nexonSnType));
        boolean isEquals5 = (NPAEmptyUtil.isNull(accountNo, userInfo.accountNo)) || (!NPAEmptyUtil.isNull(accountNo) && accountNo.equals(userInfo.accountNo));
        boolean isEquals6 = (NPAEmptyUtil.isNull(accountType, userInfo.accountType)) || (!NPAEmptyUtil.isNull(accountType) && accountType.equals(userInfo.accountType));
        boolean isEquals7 = (NPAEmptyUtil.isNull(sessionId, userInfo.sessionId)) || (!NPAEmptyUtil.isNull(sessionId) && sessionId.equals(userInfo.sessionId));
        boolean isEquals8 = (NPAEmptyUtil.isNull(umk, userInfo.umk)) || (!NPAEmptyUtil.isNull(umk) && umk.equals(userInfo.umk));
        boolean isEquals9 = (NPAEmptyUtil.isNull(tpaType, userInfo.tpaType)) || (!NPAEmptyUtil.isNull(tpaType) && tpaType.equals(userInfo.tpaType));

        return (isEquals1 && isEquals2 && isEquals3 && isEquals4 && isEquals5
                && isEquals6 && isEquals7 && isEquals8 && isEquals9);
    }
}
