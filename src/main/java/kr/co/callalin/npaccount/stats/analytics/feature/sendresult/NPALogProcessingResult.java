package kr.co.callalin.npaccount.stats.analytics.feature.sendresult;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts of logs by outcome: enqueued, rejected, enqueuefailed, sent, sendfailed.
 */
public class NPALogProcessingResult {

    private static final NPALogProcessingResult INSTANCE = new NPALogProcessingResult();

    private final Map<String, Object> counts = new HashMap<>();

    public static NPALogProcessingResult getInstance() {
        return INSTANCE;
    }

    public void count(String key) {
        count(key, 1);
    }

    public synchronized void count(String key, int amount) {
        Object current = counts.get(key);
        counts.put(key, (current == null ? 0L : (Long) current) + amount);
    }

    public synchronized Map<String, Object> getProcessingResult() {
        return new HashMap<>(counts);
    }
}
