package kr.co.callalin.npaccount.stats.analytics.feature.stage;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.core.NPAMsgHandlerThread;
import kr.co.callalin.npaccount.stats.analytics.log.NPALog;

/**
 * Logs the module's own steps (e.g. initialization stages) when switched on in the manifest.
 */
public class NPAInternalStage {

    private static final NPAInternalStage INSTANCE = new NPAInternalStage();

    private boolean internalStageOn = true;

    public static NPAInternalStage getInstance() {
        return INSTANCE;
    }

    public void setInternalStageOn(boolean internalStageOn) {
        this.internalStageOn = internalStageOn;
    }

    public void sendInternalStageLog(int stage, String message) {
        if (!internalStageOn) {
            return;
        }
        Map<String, Object> body = new HashMap<>();
        body.put("stage", stage);
        body.put("message", message);
        NPAMsgHandlerThread.getInstance().onHandledLog(7, new NPALog(false, "NXLog_InternalStage", 2, body));
    }
}
