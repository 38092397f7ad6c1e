package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.HashMap;
import java.util.Map;

public class NPAFunnelLog extends NPALog {

    private String funnelName;
    private Map<String, Object> funnelInfo;

    public NPAFunnelLog(int summaryType) {
        super(true, "Mobile_Funnel", summaryType);
    }

    @Override
    public boolean createLogBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("funnelstagename", funnelName);
        if (funnelInfo != null) body.put("funnelinfo", funnelInfo);
        setLogBody(body);
        return true;
    }

    public void setFunnelName(String funnelName) { this.funnelName = funnelName; }
    public void setFunnelInfo(Map<String, Object> funnelInfo) { this.funnelInfo = funnelInfo; }
}
