// Stand-in for ONE store's SDK logger (com.gaa.sdk.base.Logger, ONE store IAP 21.01.00).
package com.gaa.sdk.base;

public final class Logger {
    private static int logLevel = android.util.Log.INFO;

    private Logger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
