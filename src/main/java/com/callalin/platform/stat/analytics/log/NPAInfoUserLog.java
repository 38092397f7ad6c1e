/*
 * Builds an "Info_User" log whose body comes entirely from the NPAInfoUser singleton's current
 * data, copied into a new map and passed to NXPLog.
 */
package com.callalin.platform.stat.analytics.log;

import com.callalin.platform.stat.analytics.feature.infouser.NPAInfoUser;
import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.HashMap;
import java.util.Map;

public class NPAInfoUserLog extends NXPLog {

	private String infoUserKey;
	private Object infoUserValue;

	public NPAInfoUserLog() {
		super(true, "Info_User", 2);
	}

	public String getInfoUserKey() {
		return infoUserKey;
	}

	public Object getInfoUserValue() {
		return infoUserValue;
	}

	@Override
	public boolean createLogBody() {
		NPALogger.i("setLogBody in NxInfoUserLog");
		NPAInfoUser infoUser = NPAInfoUser.getInstance();

		if(infoUser.isEmptyInfoUserData()) {
			NPALogger.d("Info User Body is empty. Unable to create Info_User Log.");
			return false;
		}

		Map<String, Object> logBody = infoUser.makeUpInfoUser();

		if(logBody == null) return false;

		super.setLogBody(new HashMap<>(logBody));
		return true;
	}

	public void setInfoUserKey(String infoUserKey) {
		this.infoUserKey = infoUserKey;
	}

	public void setInfoUserValue(Object infoUserValue) {
		this.infoUserValue = infoUserValue;
	}
}
