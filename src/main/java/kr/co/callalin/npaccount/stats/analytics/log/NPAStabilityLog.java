package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.HashMap;
import java.util.Map;

/**
 * A stage log when stageLogType is true, otherwise an error log; -9999 marks the field that does
 * not apply.
 */
public class NPAStabilityLog extends NPALog {

    private static int prevStage = -9999;

    private final boolean stageLogType;
    private int stageCode = -9999;
    private int errorCode = -9999;
    private String comment;

    public NPAStabilityLog(int summaryType, boolean stageLogType) {
        super(true, "stability", summaryType);
        this.stageLogType = stageLogType;
    }

    @Override
    public boolean createLogBody() {
        Map<String, Object> body = new HashMap<>();
        body.put("stage", stageLogType ? stageCode : -9999);
        body.put("prevStage", prevStage);
        body.put("errorCode", stageLogType ? -9999 : errorCode);
        if (comment != null) body.put("comment", comment);
        if (stageLogType && stageCode != -9999) prevStage = stageCode;
        setLogBody(body);
        return true;
    }

    public void setStageCode(int stageCode) { this.stageCode = stageCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public void setComment(String comment) { this.comment = comment; }
}
