package kr.co.callalin.npaccount.stats.analytics.exception;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.core.NPALogInfo;
import kr.co.callalin.npaccount.stats.analytics.log.NPALog;
import kr.co.callalin.npaccount.stats.analytics.storage.NPALogRepositoryImpl;

/**
 * Records an uncaught exception as an NXLog_Exception log, stored at once so it is sent on the
 * next run, then hands the exception to the handler that was there before.
 */
public class NPAExceptionManager {

    private static final NPAExceptionManager INSTANCE = new NPAExceptionManager();

    private boolean registered;

    public static NPAExceptionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerUncaughtExceptionHandler(Thread thread) {
        if (registered) {
            return;
        }
        registered = true;
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> {
            try {
                Map<String, Object> body = new HashMap<>();
                body.put("thread", t.getName());
                body.put("message", String.valueOf(e.getMessage()));
                body.put("stacktrace", Log.getStackTraceString(e));
                NPALog log = new NPALog(false, "NXLog_Exception", 2, body);
                NPALogRepositoryImpl repository = NPALogRepositoryImpl.getInstance();
                if (repository != null) {
                    repository.insertLog(log.toJsonLine(NPALogInfo.getInstance()));
                }
            } finally {
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }
}
