package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.feature.systemsnapshot.NPASystemInfo;

/**
 * The device and app state at the time of the call, plus the caller's extras.
 */
public class NPASystemSnapshotLog extends NPALog {

    private Object extras;

    public NPASystemSnapshotLog() {
        super(true, "NXLog_SystemSnapshotM", 2);
    }

    @Override
    public boolean createLogBody() {
        Map<String, Object> body = new HashMap<>(NPASystemInfo.getInstance().getSnapshot());
        if (extras != null) body.put("extras", extras);
        setLogBody(body);
        return true;
    }

    public void setExtras(Object extras) { this.extras = extras; }
}
