/*
 * Builds the body of an "initialize" log that records the module version, app name and version,
 * and OS release. It also reports each feature switch (snapshot, touch events, device sensor,
 * internal stage, uncaught exceptions, offline mode) as 1 or 0. Optional toy version and log
 * server values are added only when set. The install country comes from shared preferences and the
 * geo-IP sync text from this object. The string constants are the body keys.
 */
package com.callalin.platform.stat.analytics.log;

import android.content.Context;
import android.os.Build;

import com.callalin.platform.stat.analytics.core.NPAContextManager;
import com.callalin.platform.stat.analytics.core.NPALogInfo;
import com.callalin.platform.stat.analytics.exception.NPAExceptionManager;
import com.callalin.platform.stat.analytics.feature.inputevent.NPADisplayEventInfo;
import com.callalin.platform.stat.analytics.feature.offline.NPAOfflineInfo;
import com.callalin.platform.stat.analytics.feature.sensorevent.NPASensorInfo;
import com.callalin.platform.stat.analytics.feature.systemsnapshot.NPASystemInfo;
import com.callalin.platform.stat.analytics.internal.NXPInternalStageManager;
import com.callalin.platform.stat.analytics.storage.NPASharedPreference;

import java.util.HashMap;
import java.util.Map;

public class NPAInitializeLog extends NXPLog {

	public static final String KEY_MODULE_VERSION = "moduleVersion";
	public static final String KEY_SNAPSHOT_STATUS = "snapshot_status";
	public static final String KEY_TOUCH_EVENT_STATUS = "touchevent_status";
	public static final String KEY_DEVICE_SENSOR_STATUS = "devicesensor_status";
	public static final String KEY_INTERNAL_STAGE_STATUS = "internalstage_status";
	public static final String KEY_GEO_IP_SYNC = "geoipsync";
	public static final String KEY_LOG_SERVER = "logServer";
	public static final String KEY_TOY_VERSION = "toyVersion";
	public static final String KEY_UNCAUGHT_EXCEPTION_STATUS = "uncaughtexception_status";
	public static final String KEY_OFFLINE_MODE_STATUS = "offlinemode_status";
	public static final String KEY_INSTALL_COUNTRY_NAME = "installcountryname";

	private Map<String, Object> customConfig;
	private String geoIpSyncInfo;
	
	public NPAInitializeLog() {
		super(true, "initialize", 2);
	}
	
	/**
	 * Gives null when no install country has been saved in the preferences.
	 */
	private String getInstallCountryName(Context context) {
		return new NPASharedPreference().getDataInNPAPreference(context, KEY_INSTALL_COUNTRY_NAME, null);
	}
	
	@Override
	public boolean createLogBody() {
		Context context = NPAContextManager.getInstance().getContext();
		
		Map<String, Object> logBody = new HashMap<String, Object>();

		logBody.put(KEY_MODULE_VERSION, "3.2.15.0");
		logBody.put("app_name", NPASystemInfo.getApplicationName(context));
		logBody.put("app_version", NPASystemInfo.getAppVersionName(context));
		logBody.put("os_name", "Android " + Build.VERSION.RELEASE);

		logBody.put(KEY_SNAPSHOT_STATUS,
				NPASystemInfo.getInstance().isSystemSnapshotOn() ? 1 : 0);
		logBody.put(KEY_TOUCH_EVENT_STATUS,
				NPADisplayEventInfo.getInstance().isTouchEventOn() ? 1 : 0);
		logBody.put(KEY_DEVICE_SENSOR_STATUS,
				NPASensorInfo.getInstance().isSensorCollectionOn() ? 1 : 0);
		logBody.put(KEY_INTERNAL_STAGE_STATUS,
				NXPInternalStageManager.isInternalStageOn ? 1 : 0);
		logBody.put(KEY_UNCAUGHT_EXCEPTION_STATUS,
				NPAExceptionManager.getInstance().isUncaughtExceptionOn() ? 1 : 0);
		logBody.put(KEY_OFFLINE_MODE_STATUS,
				NPAOfflineInfo.getInstance().isOfflineModeOn() ? 1 : 0);

		if (NPALogInfo.getInstance().getToyVersion() != null) {
			logBody.put(KEY_TOY_VERSION, NPALogInfo.getInstance().getToyVersion());
		}
		if (NPALogInfo.getInstance().getLogServer() != null) {
			logBody.put(KEY_LOG_SERVER, NPALogInfo.getInstance().getLogServer());
		}

		// The key is written even when the stored country is missing, in which case its value is
		// null.
		logBody.put(KEY_INSTALL_COUNTRY_NAME, getInstallCountryName(context));
		logBody.put(KEY_GEO_IP_SYNC, getGeoIpSyncInfo());

		super.setLogBody(logBody);
		return true;
	}

	public Map<String, Object> getCustomConfig() {
		return customConfig;
	}

	/**
	 * Returns "" for a null or empty value and otherwise replaces every double quote with a single
	 * quote, so a"b" becomes a'b'. The result is written back to the field, so repeated calls give
	 * the same text.
	 */
	public String getGeoIpSyncInfo() {
		if (geoIpSyncInfo == null || geoIpSyncInfo.isEmpty()) {
			geoIpSyncInfo = "";
		} else {
			geoIpSyncInfo = geoIpSyncInfo.replaceAll("\"", "'");
		}

		return geoIpSyncInfo;
	}

	public void setCustomConfig(Map<String, Object> customConfig) {
		this.customConfig = customConfig;
	}

	public void setGeoIpSyncInfo(String geoIpSyncInfo) {
		this.geoIpSyncInfo = geoIpSyncInfo;
	}
}
