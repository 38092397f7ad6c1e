/*
 * Entry point that apps call to start analytics and to queue logs and user or field updates. Most
 * calls check NPAStateManager's ready state, ask NPAnalyticsManager to build a log object, attach
 * the caller's callback, and post the log to one shared message handler thread with an integer
 * code that selects how it is handled. When the state check fails, or when the manager returns no
 * log, the callback gets false at once on the caller's thread and nothing is posted. initialize
 * drives the state manager: it sets state 1, then -1 if the manager fails, or 2 once the
 * initialize log is posted.
 */
package kr.co.callalin.npaccount.stats.analytics;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.stats.analytics.core.NPALogInfo;
import kr.co.callalin.npaccount.stats.analytics.core.NPAMsgHandlerThread;
import kr.co.callalin.npaccount.stats.analytics.core.NPAStateManager;
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFieldFilterType;
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFilterManager;
import kr.co.callalin.npaccount.stats.analytics.feature.sendresult.NPALogProcessingResult;
import kr.co.callalin.npaccount.stats.analytics.log.INPALog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAInitializeLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPALog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAOnlyOnceLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPARequestLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAUserInfoRequestLog;
import kr.co.callalin.npaccount.stats.analytics.util.NPAEmptyUtil;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

public enum NPAnalytics {

    /**
     * The only enum constant, so one instance serves the whole process; its constructor runs once,
     * when the enum is first used.
     */
    INSTANCE;
    /**
     * One handler thread shared by every call; it is obtained and started in the constructor,
     * before any method can post to it.
     */
    private NPAMsgHandlerThread msgHandlerThread;


    NPAnalytics() {
        if (msgHandlerThread == null) {
            msgHandlerThread = NPAMsgHandlerThread.getInstance();
            msgHandlerThread.startAndWait();
        }
    }

    public static NPAnalytics getInstance() {
        return INSTANCE;
    }

    /**
     * Passes straight to the filter manager without a ready-state check, so filters can be preset
     * before initialize; returns whatever addFilterKey reports.
     */
    public boolean presetCommonFieldFilter(String key, NPALogFieldFilterType type) {
        return NPALogFilterManager.INSTANCE.addFilterKey(key, type);
    }


    public void initialize(Application application,
                           NPAGameClientInfo clientInfo) {

        // Runs before the guard, so the logcat level is set again even on a repeated call.
        NPALogger.initLogcatLevel(application.getApplicationContext());

        // A repeated call while the state manager reports ready logs an error and leaves the state
        // unchanged.
        if (NPAStateManager.getInstance().isReadyState()) {
            NPALogger.e("NexonAnalytics is already initializing!");
            return;
        }

        // The state moves from 1 to -1 when the manager fails, and in that case no initialize log
        // is posted.
        NPAStateManager.getInstance().setCurrentState(1);
        NPALogger.i("Initialize() called by NexonAnalytics");

        if (!NPAnalyticsManager.getInstance().initialize(application, clientInfo)) {
            NPAStateManager.getInstance().setCurrentState(-1);
            return;
        }

        NPAInitializeLog initLog = NPAnalyticsManager.getInstance().getInitializeLog();

        boolean isExistCustomConfig = false;
        if (clientInfo.customConfig != null) {
            initLog.setCustomConfig(clientInfo.customConfig);
            isExistCustomConfig = true;
        }

        // Code 1 marks an initialize log that carries a custom config and code 0 one that does
        // not; for example, customConfig = null posts code 0.
        msgHandlerThread.onHandledLog(isExistCustomConfig ? 1 : 0, initLog);

        // Set only after the initialize log has been posted to the handler thread.
        NPAStateManager.getInstance().setCurrentState(2);
    }


    /**
     * Every enqueue method posts with code 7; if the state is not ready, the callback gets false
     * at once, and otherwise it travels inside the log.
     */
    public void enqueueStageLog(int stage,
                                String label,
                                NPAnalyticsCallback callback) {

        NPALogger.i("EnqueueStageLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog enqueStageLog = NPAnalyticsManager.getInstance().getStageLog(stage, label);
        enqueStageLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, enqueStageLog);
    }


    public void enqueueErrorLog(int code,
                                String msg,
                                NPAnalyticsCallback callback) {

        NPALogger.i("EnqueueErrorLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog enqueErrorLog = NPAnalyticsManager.getInstance().getErrorLog(code, msg);
        enqueErrorLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, enqueErrorLog);
    }


    public void enqueueNxLog(INPALog nxlog, NPAnalyticsCallback callback) {

        NPALogger.i("EnqueueNxLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog enqueNxLog = NPAnalyticsManager.getInstance().getNxLog(nxlog);
        enqueNxLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, enqueNxLog);
    }


    // log type 과 body 정보를 입력하는 method
    public void enqueueLog(String type,
                           Map body,
                           NPAnalyticsCallback callback) {

        NPALogger.i("EnqueueLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog enqueNxLog = NPAnalyticsManager.getInstance().getCustomLog(type, body);
        enqueNxLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, enqueNxLog);
    }


    // 요약 타입(2)이면 이미 추가된 타입의 로그는 다시 넣지 않는 함수
    public void enqueueLogOnlyOnce(String type,
                                   Map body,
                                   NPAnalyticsCallback callback) {

        NPALogger.i("EnqueueLogOnlyOnce() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPAOnlyOnceLog onceLog = NPAnalyticsManager.getInstance().getOnlyOnceLog(type, body);

        // For summary type 2, checkAndSetOnlyOnceType both tests and records the type, so a second
        // call with the same type reports success to the callback but posts nothing; other summary
        // types post on every call.
        boolean isSummaryType = (onceLog.getSummaryType() == 2);
        if (isSummaryType) {
            if (!onceLog.checkAndSetOnlyOnceType(type)) {
                NPALogger.w("Containers already have that type! Type : " + type);
                callback.onResult(true);
                return;
            }
        }

        onceLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, onceLog);
    }


    public void enqueueFunnelLog(String funnelName,
                                 String funnelInfo,
                                 NPAnalyticsCallback callback) {

        NPALogger.i("EnqueueFunnelLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog enqueNxLog = NPAnalyticsManager.getInstance().getFunnelLog(funnelName, funnelInfo);
        enqueNxLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, enqueNxLog);
    }


    /**
     * The manager can return null for this log, and that case reports false instead of posting.
     */
    public void enqueueSystemInfoLog(Object object, NPAnalyticsCallback callback) {
        NPALogger.i("EnqueueSystemInfoLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog systemSnapshotLog = NPAnalyticsManager.getInstance().getSystemSnapshotLog(object);
        if (NPAEmptyUtil.isNull(systemSnapshotLog)) {
            callback.onResult(false);
            return;
        }
        systemSnapshotLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, systemSnapshotLog);
    }

    public void enqueueDevLog(int level, String msg, NPAnalyticsCallback callback) {
        NPALogger.i("EnqueueDevLog() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog devLog = NPAnalyticsManager.getInstance().getDevLog(level, msg);
        devLog.setCallback(callback);
        msgHandlerThread.onHandledLog(7, devLog);

    }

    /**
     * Read directly from NPALogInfo with no ready-state check.
     */
    public int getDevLogLevel() {
        return NPALogInfo.getInstance().getDevLogLevel();
    }


    /**
     * Takes effect at once, with no ready-state check and no trip through the handler thread, and
     * always reports true.
     */
    public void setDevLogLevel(int level,
                               NPAnalyticsCallback callback) {
        NPALogger.i("setDevLogLevel() called by NexonAnalyticsSDK, Set Level : " + level);
        NPALogInfo.getInstance().setDevLogLevel(level);
        callback.onResult(true);
    }

    /**
     * Posted with code 10 rather than 7; a null log from the manager reports false.
     */
    public void assignInfoUser(String key, Object value, NPAnalyticsCallback callback) {
        NPALogger.i("AssignInfoUser() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog infoLog = NPAnalyticsManager.getInstance().getInfoUserLog(key, value);
        if (NPAEmptyUtil.isNull(infoLog)) {
            callback.onResult(false);
            return;
        }

        infoLog.setCallback(callback);
        msgHandlerThread.onHandledLog(10, infoLog);
    }


    public void removeInfoUserLogBody(NPAnalyticsCallback callback) {
        NPALogger.i("RemoveInfoUserLogBody() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }
        // The empty NPALog only carries the callback; code 11 by itself tells the handler what to
        // do.
        NPALog log = new NPALog();
        log.setCallback(callback);
        msgHandlerThread.onHandledLog(11, log);
    }


    /**
     * Takes no callback: when not ready it returns silently, and otherwise it posts the request
     * log with code 4.
     */
    public void setUserInfo(NPAUserInfo npaUserInfo) {
        NPALogger.i("SetUserInfo() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState())
            return;

        NPAUserInfoRequestLog userInfoRequestLog =
                NPAnalyticsManager.getInstance().getUserInfoRequestLog(npaUserInfo);

        msgHandlerThread.onHandledLog(
                4,
                userInfoRequestLog);
    }


    public void setUserExtraInfo(String key, String value, NPAnalyticsCallback callback) {

        NPALogger.i("SetUserExtraInfo() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        NPALog userExtraInfoLog = NPAnalyticsManager.getInstance().getUserExtraInfoLog(key, value);
        if (NPAEmptyUtil.isNull(userExtraInfoLog)) {
            callback.onResult(false);
            return;
        }

        userExtraInfoLog.setCallback(callback);
        msgHandlerThread.onHandledLog(5, userExtraInfoLog);
    }


    /**
     * The state is stored through getExtraBodyInfo under the fixed key "nasdk_gamestate" and
     * posted with code 6; a null log from the manager reports false.
     */
    public void setCurrGameState(String state, NPAnalyticsCallback callback) {
        NPALogger.i("SetCurrGameState() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        final String status = "nasdk_gamestate";
        NPALog npaLog = NPAnalyticsManager.getInstance().getExtraBodyInfo(status, state);
        if (NPAEmptyUtil.isNull(npaLog)) {
            callback.onResult(false);
            return;
        }

        npaLog.setCallback(callback);
        msgHandlerThread.onHandledLog(6, npaLog);
    }

    /**
     * Posted with code 13; removeExtraCommonField uses code 14 for the same kind of field.
     */
    public void setExtraCommonField(String key, String value, NPAnalyticsCallback callback) {
        NPALogger.i("SetExtraCommonField() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }
        NPALog npaLog = NPAnalyticsManager.getInstance().getExtraCommonInfo(key, value);
        if (NPAEmptyUtil.isNull(npaLog)) {
            callback.onResult(false);
            return;
        }

        npaLog.setCallback(callback);
        msgHandlerThread.onHandledLog(13, npaLog);
    }

    public void removeExtraCommonField(String key, NPAnalyticsCallback callback) {
        NPALogger.i("RemoveExtraCommonField() called by NexonAnalyticsSDK");
        if (!NPAStateManager.getInstance().isReadyState()) {
            callback.onResult(false);
            return;
        }

        // The one-argument overload builds the removal log for just the key.
        NPALog npaLog = NPAnalyticsManager.getInstance().getExtraCommonInfo(key);
        if (NPAEmptyUtil.isNull(npaLog)) {
            callback.onResult(false);
            return;
        }

        npaLog.setCallback(callback);
        msgHandlerThread.onHandledLog(14, npaLog);
    }



    /**
     * Returns false when not ready or when the manager builds no request for this period; true
     * means the request was posted with code 12, not that the sender has already restarted.
     */
    public boolean restartLogSender(final long pollingTime, final TimeUnit timeUnit) {

        if (!NPAStateManager.getInstance().isReadyState())
            return false;

        NPARequestLog requestLog = NPAnalyticsManager.getInstance().getLogSendInfo(pollingTime, timeUnit);
        if (NPAEmptyUtil.isNull(requestLog))
            return false;

        msgHandlerThread.onHandledLog(
                12,
                requestLog);

        NPALogger.i("NexonAnalyticsSDK call to restart LogSender period!");
        return true;
    }


    /**
     * Returns null before the ready state, so a caller cannot tell that case apart from a null
     * field value.
     */
    public String getCommonField(String fieldName) {

        if (!NPAStateManager.getInstance().isReadyState())
            return null;

        return NPAnalyticsManager.getInstance().getFieldValue(fieldName);
    }

    /**
     * Not gated by the ready state; returns the processing-result singleton's map.
     */
    public Map<String, Object> getProcessingResult() {
        NPALogger.i("getProcessingResult() called by NexonAnalyticsSDK");
        return NPALogProcessingResult.getInstance().getProcessingResult();
    }

    /**
     * Levels rise from TRACE 1 to FATAL 6, and OFF is far above all of them.
     */
    public interface DevLogLevel {
        int TRACE = 1;
        int DEBUG = 2;
        int INFO = 3;
        int WARN = 4;
        int ERROR = 5;
        int FATAL = 6;
        int OFF = 99999;
    }

}
