/*
 * Holds client-side session and app fields for analytics and turns them into a map for logging.
 * info() copies only the non-empty string fields under lowercase keys and trims serviceId alone.
 * regionDomain, toyVersion and customConfig are left out of that map and are read directly or
 * through getRegionDomain. The copy constructor gives a snapshot whose customConfig map is
 * separate from the source's.
 */
package com.callalin.platform.stat.analytics;

import com.callalin.platform.stat.analytics.util.NPAEmptyUtil;

import java.util.HashMap;
import java.util.Map;

public class NPAGameClientInfo {
    public String accountNo;
    public String accountType;
    public String appLocale;
    public String countryName;
    public Map<String, Object> customConfig;
    public String mid;
    public String nxlogVersion;
    public String regionDomain;
    public String serviceId;
    public String sessionId;
    public String toyVersion;

    public String getRegionDomain() {
        // Trims in place, so the stored field itself loses surrounding spaces on the first call,
        // not just the returned value.
        if (!NPAEmptyUtil.isNullOrEmpty(this.regionDomain)) {
            this.regionDomain = this.regionDomain.trim();
        }
        return this.regionDomain;
    }

    public NPAGameClientInfo() {
    }

    public NPAGameClientInfo(NPAGameClientInfo info) {
        this.serviceId = info.serviceId;
        this.mid = info.mid;
        this.accountNo = info.accountNo;
        this.accountType = info.accountType;
        this.sessionId = info.sessionId;
        this.regionDomain = info.regionDomain;
        this.nxlogVersion = info.nxlogVersion;
        this.countryName = info.countryName;
        this.appLocale = info.appLocale;
        this.toyVersion = info.toyVersion;
        Map<String, Object> map = info.customConfig;
        if (map != null) {
            // A new HashMap, so adding or removing keys on either copy leaves the other alone; the
            // values themselves are shared.
            this.customConfig = new HashMap(map);
        }
    }

    public Map<String, Object> info() {
        HashMap hashMap = new HashMap();
        if (!NPAEmptyUtil.isNullOrEmpty(this.serviceId)) {
            // The trimmed value is checked again because trimming can leave an empty string, which
            // is then left out of the map.
            String trim = this.serviceId.trim();
            if (!trim.isEmpty()) {
                hashMap.put("serviceid", trim);
            }
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.sessionId)) {
            hashMap.put("sessionid", this.sessionId);
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.mid)) {
            hashMap.put("mid", this.mid);
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.accountNo)) {
            hashMap.put("accountno", this.accountNo);
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.accountType)) {
            hashMap.put("accounttype", this.accountType);
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.nxlogVersion)) {
            hashMap.put("version", this.nxlogVersion);
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.appLocale)) {
            hashMap.put("applocale", this.appLocale);
        }
        if (!NPAEmptyUtil.isNullOrEmpty(this.countryName)) {
            hashMap.put("countryname", this.countryName);
        }
        return hashMap;
    }
}
