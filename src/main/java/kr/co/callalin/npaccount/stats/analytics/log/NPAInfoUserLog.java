package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.HashMap;

import kr.co.callalin.npaccount.stats.analytics.core.NPALogInfo;

/**
 * Carries one assignInfoUser pair; the log sent holds every pair assigned so far.
 */
public class NPAInfoUserLog extends NPALog {

    private String infoUserKey;
    private Object infoUserValue;

    public NPAInfoUserLog() {
        super(true, "Info_User", 2);
    }

    @Override
    public boolean createLogBody() {
        if (NPALogInfo.getInstance().getInfoUser().isEmpty()) {
            return false;
        }
        setLogBody(new HashMap<>(NPALogInfo.getInstance().getInfoUser()));
        return true;
    }

    public String getInfoUserKey() { return infoUserKey; }
    public void setInfoUserKey(String infoUserKey) { this.infoUserKey = infoUserKey; }
    public Object getInfoUserValue() { return infoUserValue; }
    public void setInfoUserValue(Object infoUserValue) { this.infoUserValue = infoUserValue; }
}
