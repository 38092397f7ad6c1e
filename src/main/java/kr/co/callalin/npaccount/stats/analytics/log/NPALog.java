package kr.co.callalin.npaccount.stats.analytics.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import kr.co.callalin.npaccount.stats.analytics.NPAnalyticsCallback;
import kr.co.callalin.npaccount.stats.analytics.core.NPALogInfo;
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFilterManager;
import kr.co.callalin.npaccount.stats.analytics.util.NPAConvertUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPAStringUtil;

/**
 * One log line: header fields, "type" and the body under the type's name. summaryType 2 marks a
 * valid log; 1 or 0 marks one whose input was rejected.
 */
public class NPALog {

    private boolean isExternalLog;
    private String logType;
    private int summaryType;
    private Map logBody = new HashMap<String, Object>();
    private final Map<String, Object> logHeader = new HashMap<>();
    private NPAnalyticsCallback callback;

    public NPALog() {
    }

    public NPALog(boolean isExternalLog, String logType, int summaryType) {
        this.isExternalLog = isExternalLog;
        this.logType = logType;
        this.summaryType = summaryType;
    }

    public NPALog(boolean isExternalLog, String logType, int summaryType, Map logBody) {
        this(isExternalLog, logType, summaryType);
        if (logBody != null) {
            this.logBody = logBody;
        }
    }

    public void createLogHeader(NPALogInfo logInfo) {
        logHeader.clear();
        logHeader.put("serviceid", logInfo.getServiceId());
        logHeader.put("sessionid", NPAStringUtil.formatWithUSLocale("N%d", logInfo.getCurrentLogKey() + 10000L));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        logHeader.put("createdate", format.format(new Date()));
        logHeader.putAll(logInfo.getSystemInfo());
        logHeader.putAll(logInfo.getGameClientInfo());
        logHeader.putAll(logInfo.getExtraCommonFields());
        if (logInfo.getUserInfo() != null) {
            logHeader.putAll(logInfo.getUserInfo().info());
        }
        logHeader.putAll(logInfo.getUserExtraInfo());
    }

    /**
     * Subclasses fill the body here; false means there is nothing to send.
     */
    public boolean createLogBody() {
        return logBody != null && !logBody.isEmpty();
    }

    /**
     * Builds the JSON line to send, numbering the log in the order of this call.
     */
    public String toJsonLine(NPALogInfo logInfo) {
        createLogHeader(logInfo);
        Map<String, Object> log = NPALogFilterManager.INSTANCE.filter(logHeader);
        log.put("sequenceno", logInfo.nextSequenceNo());
        log.put("typeseqno", logInfo.nextTypeSequenceNo(logType));
        Map<String, Object> body = new HashMap<>(logInfo.getCommonBodyInfo());
        body.putAll(logBody);
        log.put("type", logType);
        log.put(logType, body);
        return NPAConvertUtil.toJson(log);
    }

    public boolean isExternalLog() { return isExternalLog; }
    public String getLogType() { return logType; }
    public int getSummaryType() { return summaryType; }
    public Map getLogBody() { return logBody; }
    public void setLogBody(Map logBody) { this.logBody = logBody; }
    public Map<String, Object> getLogHeader() { return logHeader; }
    public NPAnalyticsCallback getCallback() { return callback; }
    public void setCallback(NPAnalyticsCallback callback) { this.callback = callback; }
}
