/*
 * Holds an NPAUserInfo object and one extra key/value pair. It calls the NXPLog constructor with
 * false, a null name and schema 0, and it builds no log body of its own, so it only carries these
 * values through get and set.
 */
package com.callalin.platform.stat.analytics.log;

import com.callalin.platform.stat.analytics.NPAUserInfo;

public class NPAUserInfoRequestLog extends NXPLog {

	private NPAUserInfo userInfo;
	private String userInfoExtraKey;
	private Object userInfoExtraValue;
	
	public NPAUserInfoRequestLog() {
		super(false, null, 0);
	}
	
	public NPAUserInfo getUserInfo() {
		return userInfo;
	}
	
	public String getUserInfoExtraKey() {
		return userInfoExtraKey;
	}

	public Object getUserInfoExtraValue() {
		return userInfoExtraValue;
	}

	public void setUserInfo(NPAUserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setUserInfoExtraKey(String userInfoExtraKey) {
		this.userInfoExtraKey = userInfoExtraKey;
	}

	public void setUserInfoExtraValue(Object userInfoExtraValue) {
		this.userInfoExtraValue = userInfoExtraValue;
	}
}
