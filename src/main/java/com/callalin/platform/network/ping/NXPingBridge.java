package com.callalin.platform.network.ping;

/**
 * Bridge to the native network probe. The caller loads the nxping libraries first, then calls
 * init once per run, report for each host and getResult for that host's JSON result.
 */
public final class NXPingBridge {
    private NXPingBridge() {
    }

    public static native void init(String packageName, String identifier);

    public static native int report(String host, float sampleRate);

    public static native String getResult();
}
