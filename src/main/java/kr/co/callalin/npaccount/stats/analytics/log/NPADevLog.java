package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.HashMap;
import java.util.Map;

public class NPADevLog extends NPALog {

    private int level;
    private String message;

    public NPADevLog(int summaryType) {
        super(true, "Mobile_DevLog", summaryType);
    }

    @Override
    public boolean createLogBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("level", level);
        body.put("message", message);
        setLogBody(body);
        return true;
    }

    public void setLevel(int level) { this.level = level; }
    public void setMessage(String message) { this.message = message; }
}
