/*
 * Records progress milestones of the analytics library as stability logs and holds them in memory
 * until the game screen has been entered. enqueueInternalStage does nothing while the flag is off.
 * Otherwise it builds a log body with createLogBody and adds the header with createCompleteLog,
 * which reads NPALogInfo, NPAGameClientInfo and device and package data. Before the game screen is
 * entered the log is kept in a queue. After that, a single-thread executor first writes the
 * buffered logs to NPALogRepository and then writes the new one. The singleton's queue is filled
 * on the caller's thread and emptied on the executor thread.
 */
package com.callalin.platform.stat.analytics.feature.stage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.callalin.platform.stat.analytics.NPAGameClientInfo;
import com.callalin.platform.stat.analytics.core.NPAContextManager;
import com.callalin.platform.stat.analytics.core.NPALogInfo;
import com.callalin.platform.stat.analytics.feature.systemsnapshot.NPASystemInfo;
import com.callalin.platform.stat.analytics.log.NPALog;
import com.callalin.platform.stat.analytics.log.NPAStabilityLog;
import com.callalin.platform.stat.analytics.storage.NPALogRepository;
import com.callalin.platform.stat.analytics.storage.NPALogRepositoryImpl;
import com.callalin.platform.stat.analytics.util.NPALogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NPAInternalStage {
    public static final String META_KEY_INTERNAL_STAGE_ON = "com.callalin.platform.AnalyticsInternalStageOn";
    private NPALogInfo logInfo;
    private NPAGameClientInfo gameClientInfo;

    /**
     * Defaults to false, so every enqueueInternalStage call is dropped until
     * setInternalStageOn(true) is called.
     */
    private boolean internalStageOn;
    /**
     * Holds logs created before the game screen was entered; they stay here until a later enqueue
     * call happens after entry.
     */
    private Queue<NPALog> internalLogQueue;
    /**
     * A single worker thread, so queue drains and database inserts run one at a time in the order
     * they were submitted.
     */
    private ExecutorService internalExecutorService;

    private static NPAInternalStage instance = null;   // single ton

    /**
     * Codes 1 to 10 mark initialization and first-time milestones; codes 31 to 33 report database
     * version changes.
     */
    public static final int INTERNAL_STAGE_CODE_START_INITIALIZE = 1;
    public static final int INTERNAL_STAGE_CODE_SYSTEM_INFO_INITIALIZED = 2;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_DB_OPEN = 3;
    public static final int INTERNAL_STAGE_CODE_FAIL_DB_OPEN = 4;
    public static final int INTERNAL_STAGE_CODE_ENTERED_GAME_SCREEN = 5;
    public static final int INTERNAL_STAGE_CODE_ENQUEUED_LOG_FIRSTLY = 6;
    public static final int INTERNAL_STAGE_CODE_SUCCESS_TIME_SYNC = 7;
    public static final int INTERNAL_STAGE_CODE_FAIL_TIME_SYNC = 8;
    public static final int INTERNAL_STAGE_CODE_SEND_LOG_FIRSTLY = 9;

    /* Todo : Add Internal Stage Code */
    public static final int INTERNAL_STAGE_CODE_LOG_IN_FIRSTLY = 10;

    public static final int INTERNAL_STAGE_CODE_DB_DOWNGRADE = 31;
    public static final int INTERNAL_STAGE_CODE_DB_UPGRADE_SUCCESS = 32;
    public static final int INTERNAL_STAGE_CODE_DB_UPGRADE_FAILURE_AND_RECREATION = 33;

    public static final int INTERNAL_STAGE_STATUS_CODE_TIME_SYNC_RESPONSE_NULL = -1;


    /**
     * Templates containing %s, %d or %.3f must be passed through String.format before use; for
     * example, the time sync templates take a request count, a request time string and elapsed
     * seconds, so 2.5 is printed as 2.500 s.
     */
    public static final String INTERNAL_STAGE_COMMENT_START_INITIALIZE = "Start Nexon Analytics initialize.";
    public static final String INTERNAL_STAGE_COMMENT_SYSTEM_INFO_INITIALIZED = "System information has been initialized.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_DB_OPEN = "The Database has been opened.";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_DB_OPEN = "Failed to open database:(%s)";
    public static final String INTERNAL_STAGE_COMMENT_ENTERED_GAME_SCREEN = "It has been enter game screen for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_ENQUEUED_LOG_FIRSTLY = "The NXLog enqueued for the first time.";
    public static final String INTERNAL_STAGE_COMMENT_SUCCESS_TIME_SYNC = "synchronization operation is complete. RequestCount: %d, RequestTime: '%s', ElapsedTime: %.3f s";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC_RESPONSE_NULL = "synchronization operation is error. response is null. RequestCount: %d, RequestTime: '%s', ElapsedTime: %.3f s";
    public static final String INTERNAL_STAGE_COMMENT_FAIL_TIME_SYNC = "synchronization operation is error. RequestCount: %d, RequestTime: '%s', ElapsedTime: %.3f s, ErrorCode:%d, Error: %s";
    public static final String INTERNAL_STAGE_COMMENT_SEND_LOG_FIRSTLY = "Succeeded to send NXLog for the first time.";

    /* Todo : Add Internal Stage Comment */
    public static final String INTERNAL_STAGE_COMMENT_LOG_IN_FIRSTLY = "Account Login for the first time.";

    public static final String INTERNAL_STAGE_COMMENT_DB_DOWNGRADE = "The Database Downgrade is completed.";
    public static final String INTERNAL_STAGE_COMMENT_DB_UPGRADE_SUCCESS = "The Database Upgrade succeeded.";
    public static final String INTERNAL_STAGE_COMMENT_DB_UPGRADE_FAILURE_AND_RECREATION = "The DB is recreated after removal, due to DB upgrade failure.";

    private NPAInternalStage() {
        internalLogQueue = new LinkedList<NPALog>();
        // The shared NPALogInfo is captured once here and used both for building headers and for
        // the game-screen check.
        logInfo = NPALogInfo.getInstance();
        internalExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Method to ensure that NPAInternalStage is singleton.
     *
     * @return NPAInternalStage
     */
    public static NPAInternalStage getInstance() {
        if (instance == null) {
            instance = new NPAInternalStage();
        }

        return instance;
    }

    /**
     * Get the status indicating whether the internal stage log is ON or OFF
     *
     * @return internalStageOn (Boolean)
     */
    public boolean isInternalStageOn() {
        return internalStageOn;
    }

    /**
     * Set the NPAGameClientInfo
     *
     * @param gameClientInfo (NPAGameClientInfo)
     */
    public void setGameClientInfo(NPAGameClientInfo gameClientInfo) {
        this.gameClientInfo = gameClientInfo;
    }

    /**
     * Sets the state of internalStage
     *
     * @param internalStageOn Boolean
     */
    public void setInternalStageOn(boolean internalStageOn) {
        this.internalStageOn = internalStageOn;
    }


    /**
     * Methods for creating internal {@link NPAStabilityLog}.<br>
     * Calls {@code createLog(NPALogInfo)} to generate full log to send to the Analytics server.
     *
     * @param log {@link NPAStabilityLog}
     */
    public void createCompleteLog(NPAStabilityLog log) {
        // The header is built only when isInitLogInfo() returns false; otherwise
        // createLog(logInfo) is called without a header being set here.
        if (!logInfo.isInitLogInfo()) {
            Map<String, Object> logHead = new HashMap<String, Object>();
            logHead.put("type", "stability");
            logHead.put("stability", log.getNXLogBody());

            Context context = NPAContextManager.getInstance().getContext();

            logHead.put("osname", "Android " + Build.VERSION.RELEASE);

            logHead.put("ostype", logInfo.loadOsType(context));
            // gameClientInfo is dereferenced here and below, so setGameClientInfo must be called
            // before this branch runs.
            logHead.put("mid", gameClientInfo.mid);
            logHead.put("uuid2", logInfo.loadMachineId(context));
            logHead.put("sdk_iid", logInfo.getSdkIid());
            logHead.put("datasender", "10410000");

            PackageInfo packageInfo = NPASystemInfo.getPackageInfo(context);

            // When package info cannot be read, appversion and appversioncode are left out of the
            // header.
            if (packageInfo != null) {
                logHead.put("appversion", packageInfo.versionName);
                logHead.put("appversioncode", packageInfo.versionCode);
            }

            logHead.put("devicename", Build.MODEL);
            logHead.put("appid", context.getApplicationContext().getPackageName());
            logHead.put("applocale", gameClientInfo.appLocale);
            // One sequence number is read and stored both in the header and on the log object, so
            // the two values agree.
            long sequenceNo = logInfo.getSequenceNo();
            logHead.put("sequenceno", sequenceNo);
            logHead.put("typeseqno", logInfo.getTypeSequenceNo("stability"));
            logHead.put("serviceid", gameClientInfo.serviceId);
            logHead.put("currentstep", 4);

            // testcaseid is added only when it is non-zero, so a value of 0 leaves the key absent.
            if(logInfo.getTestcaseid() != 0) {
                logHead.put("testcaseid", logInfo.getTestcaseid());
            }

            log.setSequenceNo(sequenceNo);
            log.setLogHeader(logHead);
        }

        // Runs in both cases and turns the body and any header into the full log.
        log.createLog(logInfo);
    }

    /**
     * Generate internal {@link NPAStabilityLog}.
     *
     * @param stageCode {@link Integer} Code indicating the progress of the Analytics library.
     * @param comment   {@link String} Description of Stage Code.
     * @return {@link NPAStabilityLog}
     */
    public NPAStabilityLog createLogBody(int stageCode, String comment) {
        // Returns only the body part; enqueueInternalStage passes it to createCompleteLog before
        // it is queued or stored.
        NPAStabilityLog log = new NPAStabilityLog(0, true);
        log.setStageCode(stageCode);
        log.setComment(comment);
        log.createLogBody();

        return log;
    }

    /**
     * Generates and asynchronously enqueues an internal stage log.
     * If the game screen has not been entered yet,
     * queue the log in the memory queue. Otherwise,
     * asynchronously dequeue logs in the queue and enqueue them to the database.
     *
     * @param stageCode {@link Integer} State code indicating the progress of the Analytics library.
     * @param comment   {@link String} Description of state code
     */
    public void enqueueInternalStage(int stageCode, String comment) {

        // When the flag is off, nothing is built or queued, so these stages are lost rather than
        // deferred.
        if (!internalStageOn) {
            NPALogger.e("Internal Stage Log OFF.");
            return;
        }

        NPAStabilityLog internalStageLog = createLogBody(stageCode, comment);
        createCompleteLog(internalStageLog);

        // Before the game screen is entered, the complete log only goes into memory and no
        // database task is submitted.
        if (!logInfo.isEnterGameScreen()) {
            internalLogQueue.offer(internalStageLog);
            NPALogger.d("Queueing Internal Stability Log. Stage Code : " + stageCode + ", Comment : " + comment);
            return;
        }

        internalExecutorService.submit(() -> {

            NPALogRepository logRepository = NPALogRepositoryImpl.getInstance();
            // Drains every log buffered so far before writing the current one, so database order
            // follows creation order.
            while (!internalLogQueue.isEmpty()) {
                NPALog log = internalLogQueue.poll();

                if (log != null) {
                    // Each buffered log is given the sessionid from the log that started the
                    // drain, in both its field and its map, so logs created earlier share the
                    // current session.
                    String sessionId = (String) internalStageLog.getLog().get("sessionid");
                    log.setSessionId(sessionId);
                    log.getLog().put("sessionid", sessionId);

                    boolean logEnqueueResult = logRepository.insertInternalStageLog(log);
                    NPALogger.d("Enqueue Internal Stability Log. Success : " + logEnqueueResult + ", Comment : " + log.getNXLogBody().get("comment"));
                }
            }

            // The current log is written last; its insert result is only logged, never retried.
            boolean logEnqueueResult = logRepository.insertInternalStageLog(internalStageLog);
            NPALogger.d("Enqueue Internal Stability Log. Success : " + logEnqueueResult + ", Stage Code : " + stageCode + ", Comment : " + comment);
        });
    }
}
