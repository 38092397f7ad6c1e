/*
 * Builds the body of a "Mobile_Funnel" log from a funnel stage name, optional funnel details, and
 * app, OS, device and country fields read from NPASystemInfo and NPALogInfo. The setters fill the
 * fields first, and createLogBody then hands the finished map to NXPLog through setLogBody.
 */
package com.callalin.platform.stat.analytics.log;

import com.callalin.platform.stat.analytics.core.NPALogInfo;
import com.callalin.platform.stat.analytics.feature.systemsnapshot.NPASystemInfo;
import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.HashMap;
import java.util.Map;

public class NPAFunnelLog extends NXPLog {

	private String funnelName;
	private Map<String, Object> funnelInfo;
	
	public NPAFunnelLog(int schemaVersion) {
		super(true, "Mobile_Funnel", schemaVersion);
	}

	@Override
	public boolean createLogBody() {
		NPALogger.i("setLogBody in NxFunnelLog");
		
		Map<String, Object> logBody = new HashMap<>();
		logBody.put("funnelstagename", this.funnelName);
		if(funnelInfo != null) logBody.put("funnelinfo", funnelInfo);

		NPASystemInfo systemInfo = NPASystemInfo.getInstance();
		logBody.put("app_version", systemInfo.getVersionName());
		logBody.put("app_version_code", systemInfo.getVersionCode());	
		logBody.put("app_locale", systemInfo.getAppLocale());
		logBody.put("country_name", NPALogInfo.getInstance().getCountryName());
		logBody.put("os_name", systemInfo.getOsName());
		logBody.put("os_platform", systemInfo.getOsPlatform());
		logBody.put("device_name", systemInfo.getDeviceName());
		
		super.setLogBody(logBody);
		return true;
	}

	public void setFunnelName(String funnelName) {
		this.funnelName = funnelName;
	}

	public void setFunnelInfo(Map<String, Object> funnelInfo) {
		// The map is copied, so later changes to the caller's map do not reach the log. A null
		// argument keeps any map stored earlier.
		if(funnelInfo != null) this.funnelInfo = new HashMap<>(funnelInfo);
	}
}
