/*
 * Holds the game client's identity and environment values that are passed to initialization, and
 * turns them into a map with lower-case keys for log payloads. info() copies only the non-empty
 * identity fields, so regionDomain, toyVersion and customConfig never appear in that map.
 * regionDomain is read through its getter, which trims the stored value in place.
 */
package kr.co.callalin.npaccount.stats.analytics;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;

public class NPAGameClientInfo {
    public String serviceId;
    public String mid;
    public String accountNo;
    public String accountType;
    public String sessionId;
    public String regionDomain;

    public String nxlogVersion;
    public String countryName;
    public String appLocale;
    public String toyVersion;

    /**
     * Optional; initialize attaches it to the initialize log only when it is non-null, and the
     * copy constructor gives each copy its own map.
     */
    public Map<String, Object> customConfig;


    public NPAGameClientInfo() {
    }

    /**
     * Copies each field; customConfig is copied into a new HashMap, so adding or removing keys on
     * one instance does not touch the other, but the values inside it are shared, and a null map
     * stays null.
     */
    public NPAGameClientInfo(NPAGameClientInfo npaGameClientInfo) {
        this.serviceId = npaGameClientInfo.serviceId;
        this.mid = npaGameClientInfo.mid;
        this.accountNo = npaGameClientInfo.accountNo;
        this.accountType = npaGameClientInfo.accountType;
        this.sessionId = npaGameClientInfo.sessionId;
        this.regionDomain = npaGameClientInfo.regionDomain;
        this.nxlogVersion = npaGameClientInfo.nxlogVersion;
        this.countryName = npaGameClientInfo.countryName;
        this.appLocale = npaGameClientInfo.appLocale;
        this.toyVersion = npaGameClientInfo.toyVersion;

        if (npaGameClientInfo.customConfig != null) {
            this.customConfig = new HashMap<>(npaGameClientInfo.customConfig);
        }
    }

    /**
     * Builds a new HashMap on each call; nxlogVersion goes out under the plain key "version".
     */
    public Map<String, Object> info() {
        Map<String, Object> outMap = new HashMap<>();

        if (!NPAEmptyUtil.isNullOrEmpty(serviceId)) {
            // Only serviceId is trimmed, so "  abc " is stored as "abc"; an all-space value that
            // passes the first check trims to "" and is dropped by the next check.
            String trimmedServiceId = serviceId.trim();

            if (!trimmedServiceId.isEmpty())
                outMap.put("serviceid", trimmedServiceId);
        }

        if (!NPAEmptyUtil.isNullOrEmpty(sessionId))
            outMap.put("sessionid", sessionId);

        if (!NPAEmptyUtil.isNullOrEmpty(mid))
            outMap.put("mid", mid);

        if (!NPAEmptyUtil.isNullOrEmpty(accountNo))
            outMap.put("accountno", accountNo);

        if (!NPAEmptyUtil.isNullOrEmpty(accountType))
            outMap.put("accounttype", accountType);

        if (!NPAEmptyUtil.isNullOrEmpty(nxlogVersion))
            outMap.put("version", nxlogVersion);

        if (!NPAEmptyUtil.isNullOrEmpty(appLocale))
            outMap.put("applocale", appLocale);

        if (!NPAEmptyUtil.isNullOrEmpty(countryName))
            outMap.put("countryname", countryName);

        return outMap;

    }

    public String getRegionDomain() {
        // Writes the trimmed value back to the field, so later reads return the trimmed value; a
        // value the empty check rejects is returned as it is.
        if (!NPAEmptyUtil.isNullOrEmpty(regionDomain))
            regionDomain = regionDomain.trim();

        return regionDomain;
    }
}
