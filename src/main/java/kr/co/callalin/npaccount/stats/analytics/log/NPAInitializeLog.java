package kr.co.callalin.npaccount.stats.analytics.log;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.core.NPALogInfo;

/**
 * The first log of a session: module, toy and OS versions, the log server and any custom config.
 */
public class NPAInitializeLog extends NPALog {

    private Map<String, Object> customConfig;

    public NPAInitializeLog() {
        super(true, "initialize", 2);
    }

    @Override
    public boolean createLogBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("moduleVersion", "3.2.15.0");
        body.put("os_name", "Android " + Build.VERSION.RELEASE);
        NPALogInfo logInfo = NPALogInfo.getInstance();
        if (logInfo.getToyVersion() != null) body.put("toyVersion", logInfo.getToyVersion());
        if (logInfo.getLogServer() != null) body.put("logServer", logInfo.getLogServer());
        if (customConfig != null) body.put("customConfig", customConfig);
        setLogBody(body);
        return true;
    }

    public void setCustomConfig(Map<String, Object> customConfig) {
        this.customConfig = customConfig;
    }
}
