/*
 * Sends messages to android.util.Log under the fixed tag [MTKRTC], with one static method per
 * priority level; w frames the message between two lines of # characters so warnings stand out.
 */
package io.lorralor.sdk.mtk_client_rtc.Util;

public class Log {
    public static void i(String msg) { android.util.Log.i("[MTKRTC]", msg); }
    public static void e(String msg) { android.util.Log.e("[MTKRTC]", msg); }
    public static void d(String msg) { android.util.Log.d("[MTKRTC]", msg); }
    public static void v(String msg) { android.util.Log.v("[MTKRTC]", msg); }
    public static void w(String msg) {
        android.util.Log.w("[MTKRTC]","\n"
                +"################################################################"+"\n"
                +msg+"\n"+
                "################################################################");
    }
}
