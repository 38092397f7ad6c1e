/*
 * Holds the identifiers of the current user for analytics and offers several views of them. info()
 * builds a map of the fields that are set, using the public KEY_ constants plus a literal
 * sessionid key, and isEmpty reports whether no field is set. isEqualUserInfo tests one field by
 * its key, and isEquals compares all nine fields with another instance. For the two Long fields, 0
 * counts the same as null in info() and isEmpty.
 */
package com.callalin.platform.stat.analytics;

import com.callalin.platform.stat.analytics.util.NPAEmptyUtil;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public class NPAUserInfo {
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_ACCOUNTTYPE = "accounttype";
    public static final String KEY_GUID = "guid";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_NEXONSNTYPE = "nexonsntype";
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_TPATYPE = "tpatype";
    public static final String KEY_UMK = "umk";
    public String accountNo;
    public String accountType;
    public String guid;
    /**
     * Long rather than long so an unset value can be null; info() and isEmpty also treat 0 as
     * unset.
     */
    public Long nexonSn;
    public String nexonSnType;
    public Long npsn;
    public String sessionId;
    public String tpaType;
    public String umk;

    public NPAUserInfo() {
    }

    /**
     * Copies each field; strings and Longs are immutable, so the copy shares no changeable state
     * with the source.
     */
    public NPAUserInfo(NPAUserInfo info) {
        this.npsn = info.npsn;
        this.guid = info.guid;
        this.nexonSn = info.nexonSn;
        this.nexonSnType = info.nexonSnType;
        this.accountNo = info.accountNo;
        this.accountType = info.accountType;
        this.sessionId = info.sessionId;
        this.umk = info.umk;
        this.tpaType = info.tpaType;
    }

    public Map<String, Object> info() {
        // ConcurrentHashMap rejects null keys and values, so the null checks below also keep put
        // from throwing. A 0 or empty value is left out the same way, so an npsn of 0 yields no
        // npsn entry.
        ConcurrentHashMap concurrentHashMap = new ConcurrentHashMap();
        Long npsn = this.npsn;
        if (npsn != null && npsn.longValue() != 0) {
            concurrentHashMap.put(KEY_NPSN, this.npsn);
        }
        String guid = this.guid;
        if (guid != null && !guid.isEmpty()) {
            concurrentHashMap.put(KEY_GUID, this.guid);
        }
        String sessionId = this.sessionId;
        if (sessionId != null && !sessionId.isEmpty()) {
            // Uses the literal sessionid because the class has no constant for it; isEqualUserInfo
            // matches on the same literal.
            concurrentHashMap.put("sessionid", this.sessionId);
        }
        String accountNo = this.accountNo;
        if (accountNo != null && !accountNo.isEmpty()) {
            concurrentHashMap.put(KEY_ACCOUNTNO, this.accountNo);
        }
        String accountType = this.accountType;
        if (accountType != null && !accountType.isEmpty()) {
            concurrentHashMap.put(KEY_ACCOUNTTYPE, this.accountType);
        }
        String umk = this.umk;
        if (umk != null && !umk.isEmpty()) {
            concurrentHashMap.put(KEY_UMK, this.umk);
        }
        Long nexonSn = this.nexonSn;
        if (nexonSn != null && nexonSn.longValue() != 0) {
            concurrentHashMap.put(KEY_NEXONSN, this.nexonSn);
        }
        String nexonSnType = this.nexonSnType;
        if (nexonSnType != null && !nexonSnType.isEmpty()) {
            concurrentHashMap.put(KEY_NEXONSNTYPE, this.nexonSnType);
        }
        String tpaType = this.tpaType;
        if (tpaType != null && !tpaType.isEmpty()) {
            concurrentHashMap.put(KEY_TPATYPE, this.tpaType);
        }
        return concurrentHashMap;
    }

    public boolean isEmpty() {
        // Only the two Long fields are tested against 0. Each string field goes through
        // NPAEmptyUtil.isNull, so whether an empty string counts as unset depends on that helper,
        // whereas info() skips empty strings itself.
        return (this.npsn == null || this.npsn.longValue() == 0) && (this.nexonSn == null || this.nexonSn.longValue() == 0) && NPAEmptyUtil.isNull(this.nexonSnType) && NPAEmptyUtil.isNull(this.guid) && NPAEmptyUtil.isNull(this.accountNo) && NPAEmptyUtil.isNull(this.accountType) && NPAEmptyUtil.isNull(this.sessionId) && NPAEmptyUtil.isNull(this.umk) && NPAEmptyUtil.isNull(this.tpaType);
    }

    /**
     * Returns false for a null key, a null value or an unknown key; the key must be one of the
     * names info() writes. The check is Object.equals on the boxed field, so types must match:
     * with npsn 5, a value of 5L gives true but Integer 5 gives false.
     */
    public boolean isEqualUserInfo(String key, Object value) {
        // Also needed because switching on a null String throws NullPointerException.
        if (key != null && value != null) {
            switch (key) {
                case KEY_NPSN: {
                    Long npsn = this.npsn;
                    return npsn != null && npsn.equals(value);
                }
                case KEY_GUID: {
                    String guid = this.guid;
                    return guid != null && guid.equals(value);
                }
                case KEY_TPATYPE: {
                    String tpaType = this.tpaType;
                    return tpaType != null && tpaType.equals(value);
                }
                case KEY_ACCOUNTNO: {
                    String accountNo = this.accountNo;
                    return accountNo != null && accountNo.equals(value);
                }
                case KEY_ACCOUNTTYPE: {
                    String accountType = this.accountType;
                    return accountType != null && accountType.equals(value);
                }
                case "sessionid": {
                    String sessionId = this.sessionId;
                    return sessionId != null && sessionId.equals(value);
                }
                case KEY_UMK: {
                    String umk = this.umk;
                    return umk != null && umk.equals(value);
                }
                case KEY_NEXONSN: {
                    Long nexonSn = this.nexonSn;
                    return nexonSn != null && nexonSn.equals(value);
                }
                case KEY_NEXONSNTYPE: {
                    String nexonSnType = this.nexonSnType;
                    return nexonSnType != null && nexonSnType.equals(value);
                }
                default:
                    break;
            }
        }
        return false;
    }

    // A field matches when it is null on both sides or equal on both sides.
    public boolean isEquals(NPAUserInfo info) {
        if (info == null) {
            return false;
        }
        // Fields are compared in order, and the && chain stops at the first mismatch. Values are
        // compared with equals, so two separate Long objects holding the same number match.
        return (NPAEmptyUtil.isNull(this.npsn, info.npsn) || (!NPAEmptyUtil.isNull(this.npsn) && this.npsn.equals(info.npsn)))
                && (NPAEmptyUtil.isNull(this.guid, info.guid) || (!NPAEmptyUtil.isNull(this.guid) && this.guid.equals(info.guid)))
                && (NPAEmptyUtil.isNull(this.nexonSn, info.nexonSn) || (!NPAEmptyUtil.isNull(this.nexonSn) && this.nexonSn.equals(info.nexonSn)))
                && (NPAEmptyUtil.isNull(this.nexonSnType, info.nexonSnType) || (!NPAEmptyUtil.isNull(this.nexonSnType) && this.nexonSnType.equals(info.nexonSnType)))
                && (NPAEmptyUtil.isNull(this.accountNo, info.accountNo) || (!NPAEmptyUtil.isNull(this.accountNo) && this.accountNo.equals(info.accountNo)))
                && (NPAEmptyUtil.isNull(this.accountType, info.accountType) || (!NPAEmptyUtil.isNull(this.accountType) && this.accountType.equals(info.accountType)))
                && (NPAEmptyUtil.isNull(this.sessionId, info.sessionId) || (!NPAEmptyUtil.isNull(this.sessionId) && this.sessionId.equals(info.sessionId)))
                && (NPAEmptyUtil.isNull(this.umk, info.umk) || (!NPAEmptyUtil.isNull(this.umk) && this.umk.equals(info.umk)))
                && (NPAEmptyUtil.isNull(this.tpaType, info.tpaType) || (!NPAEmptyUtil.isNull(this.tpaType) && this.tpaType.equals(info.tpaType)));
    }
}
