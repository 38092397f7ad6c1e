package kr.co.callalin.npaccount.stats.analytics.log;

import kr.co.callalin.npaccount.stats.analytics.NPAUserInfo;

/**
 * Not sent itself: carries user info, or one extra user field, to the message thread.
 */
public class NPAUserInfoRequestLog extends NPALog {

    private NPAUserInfo userInfo;
    private String userInfoExtraKey;
    private Object userInfoExtraValue;

    public NPAUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(NPAUserInfo userInfo) { this.userInfo = userInfo; }
    public String getUserInfoExtraKey() { return userInfoExtraKey; }
    public void setUserInfoExtraKey(String key) { this.userInfoExtraKey = key; }
    public Object getUserInfoExtraValue() { return userInfoExtraValue; }
    public void setUserInfoExtraValue(Object value) { this.userInfoExtraValue = value; }
}
