package kr.co.callalin.npaccount.stats.analytics.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.stats.analytics.feature.sendresult.NPALogProcessingResult;
import kr.co.callalin.npaccount.stats.analytics.log.NPAInfoUserLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPALog;
import kr.co.callalin.npaccount.stats.analytics.log.NPARequestLog;
import kr.co.callalin.npaccount.stats.analytics.log.NPAUserInfoRequestLog;
import kr.co.callalin.npaccount.stats.analytics.storage.NPALogRepositoryImpl;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/**
 * The one thread that changes analytics state and queues logs, so requests apply in call order.
 * Message codes: 0/1 initialize log, 4 user info, 5 user extra info, 6 extra body field, 7 log,
 * 10 info user, 11 clear info user, 12 send period, 13 set common field, 14 remove common field.
 */
public class NPAMsgHandlerThread extends HandlerThread {

    private static final NPAMsgHandlerThread INSTANCE = new NPAMsgHandlerThread();

    private Handler msgHandler;

    private NPAMsgHandlerThread() {
        super("NPAMsgHandlerThread");
    }

    public static NPAMsgHandlerThread getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the thread and returns once its handler exists.
     */
    public synchronized void startAndWait() {
        if (msgHandler != null) {
            return;
        }
        start();
        msgHandler = new Handler(getLooper(), msg -> {
            handleLog(msg);
            return true;
        });
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    public void onHandledLog(int what, NPALog log) {
        msgHandler.obtainMessage(what, log).sendToTarget();
    }

    private void handleLog(Message msg) {
        NPALog log = (NPALog) msg.obj;
        NPALogInfo logInfo = NPALogInfo.getInstance();
        switch (msg.what) {
            case 0:
            case 1:
                enqueue(log);
                NPALogSendWorker.start();
                break;
            case 4:
                logInfo.setUserInfo(((NPAUserInfoRequestLog) log).getUserInfo());
                break;
            case 5: {
                NPAUserInfoRequestLog request = (NPAUserInfoRequestLog) log;
                logInfo.getUserExtraInfo().put(request.getUserInfoExtraKey(), request.getUserInfoExtraValue());
                reply(log, true);
                break;
            }
            case 6: {
                NPARequestLog request = (NPARequestLog) log;
                if (request.getValue() == null) {
                    logInfo.getCommonBodyInfo().remove(request.getKey());
                } else {
                    logInfo.getCommonBodyInfo().put(request.getKey(), request.getValue());
                }
                reply(log, true);
                break;
            }
            case 7:
                reply(log, enqueue(log));
                break;
            case 10: {
                NPAInfoUserLog infoUserLog = (NPAInfoUserLog) log;
                logInfo.getInfoUser().put(infoUserLog.getInfoUserKey(), infoUserLog.getInfoUserValue());
                reply(log, enqueue(log));
                break;
            }
            case 11:
                logInfo.getInfoUser().clear();
                reply(log, true);
                break;
            case 12: {
                Map<String, Object> data = ((NPARequestLog) log).getRequestData();
                NPALogSendWorker.restart((Long) data.get("external_period"), (TimeUnit) data.get("external_timeunit"));
                break;
            }
            case 13: {
                NPARequestLog request = (NPARequestLog) log;
                logInfo.getExtraCommonFields().put(request.getKey(), request.getValue());
                reply(log, true);
                break;
            }
            case 14:
                logInfo.getExtraCommonFields().remove(((NPARequestLog) log).getKey());
                reply(log, true);
                break;
            default:
                NPALogger.w("Unknown message code : " + msg.what);
                break;
        }
    }

    /**
     * Builds the log line and stores it for the send worker. A log with rejected input (summary
     * type below 2) or without a body is not stored.
     */
    private boolean enqueue(NPALog log) {
        if (log.getSummaryType() < 2 || !log.createLogBody()) {
            NPALogProcessingResult.getInstance().count("rejected");
            return false;
        }
        NPALogRepositoryImpl repository = NPALogRepositoryImpl.getInstance();
        boolean stored = repository != null && repository.insertLog(log.toJsonLine(NPALogInfo.getInstance()));
        NPALogProcessingResult.getInstance().count(stored ? "enqueued" : "enqueuefailed");
        return stored;
    }

    private void reply(NPALog log, boolean isSuccess) {
        if (log.getCallback() != null) {
            log.getCallback().onResult(isSuccess);
        }
    }
}
