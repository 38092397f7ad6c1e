package kr.co.callalin.npaccount.stats.analytics.util;

import java.io.Closeable;
import java.io.IOException;

public class NPAFileManager {

    /**
     * Null-safe close; a failure to close is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            NPALogger.d("close() IOException : " + e.getMessage());
        }
    }
}
