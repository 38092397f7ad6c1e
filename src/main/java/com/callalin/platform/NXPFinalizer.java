package com.callalin.platform;

/**
 * Clears the process-wide state a singleton holds, so that the next use starts fresh.
 */
public interface NXPFinalizer {
    void finalize();
}
