package kr.co.callalin.npaccount.stats.analytics.core;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.stats.analytics.feature.sendresult.NPALogProcessingResult;
import kr.co.callalin.npaccount.stats.analytics.network.NPANetwork;
import kr.co.callalin.npaccount.stats.analytics.storage.NPALogRepositoryImpl;
import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/**
 * Sends the queued log lines to the log server every period, as one newline-delimited JSON POST of
 * up to 100 lines; lines are deleted only after a 200. Without a domain nothing is sent and the
 * lines stay queued.
 */
public class NPALogSendWorker {

    public static final int PRIORITY_HIGH_LEVEL = 1;

    private static final long DEFAULT_PERIOD_SECONDS = 5;
    private static final int MAX_LINES = 100;

    private static String domain;
    private static int domainPriority = 0;
    private static ScheduledExecutorService scheduler;
    private static ScheduledFuture<?> task;

    /**
     * A domain replaces the current one only with the same or a higher priority.
     */
    public static synchronized void setDomain(String newDomain, int priority) {
        if (priority >= domainPriority) {
            domain = newDomain;
            domainPriority = priority;
        }
    }

    private static synchronized String getDomain() {
        return domain;
    }

    /**
     * Starts sending with the default period, unless already started.
     */
    public static synchronized void start() {
        if (task == null) {
            restart(DEFAULT_PERIOD_SECONDS, TimeUnit.SECONDS);
        }
    }

    public static synchronized void restart(long period, TimeUnit timeUnit) {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        if (task != null) {
            task.cancel(false);
        }
        task = scheduler.scheduleWithFixedDelay(NPALogSendWorker::sendQueuedLogs, period, period, timeUnit);
    }

    private static void sendQueuedLogs() {
        try {
            String target = getDomain();
            NPALogRepositoryImpl repository = NPALogRepositoryImpl.getInstance();
            if (target == null || repository == null) {
                return;
            }
            Map<Long, String> logs = repository.loadLogs(MAX_LINES);
            if (logs.isEmpty()) {
                return;
            }
            StringBuilder data = new StringBuilder();
            long lastId = 0;
            for (Map.Entry<Long, String> entry : logs.entrySet()) {
                data.append(entry.getValue()).append('\n');
                lastId = entry.getKey();
            }
            if (NPANetwork.getInstance().postNxLog(data.toString(), target)) {
                repository.deleteLogs(lastId);
                NPALogProcessingResult.getInstance().count("sent", logs.size());
            } else {
                NPALogProcessingResult.getInstance().count("sendfailed", logs.size());
            }
        } catch (Exception e) {
            NPALogger.e("sendQueuedLogs() Exception : " + e.getMessage());
        }
    }
}
