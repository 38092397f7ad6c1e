// Stand-in for the anti-cheat library's Ngsm class (com.callalin.ngsm), which is not served: only the members the SDK calls.
package com.callalin.ngsm;

import android.app.Activity;

/**
 * Plain stand-in with no protection behind it: init and run report success, the native version is
 * "stand-in", and once the module runs it issues a token for the user (before that none exists).
 */
public class Ngsm {
    public static int a = 0;

    private static final Ngsm INSTANCE = new Ngsm();

    /** The result passed to a callback: success flag, response code and message. */
    public static class Result {
        private final boolean success;
        private final String response;
        private final String message;

        public Result(boolean success, String response, String message) {
            this.success = success;
            this.response = response;
            this.message = message;
        }

        public boolean isSuccess() { return success; }
        public String getResponse() { return response; }
        public String getMessage() { return message; }
    }

    public interface Callback {
        void onResult(Result result);
    }

    public static Ngsm getInst() {
        return INSTANCE;
    }

    public String getNativeVersion() {
        return "stand-in";
    }

    public void ngsmInit(Activity activity, int clientIdx, Callback callback) {
        callback.onResult(new Result(true, "0", "initialized"));
    }

    private volatile boolean running;

    public void ngsmRun(String contentId, String nickName, Callback callback) {
        running = true;
        callback.onResult(new Result(true, "0", "running"));
    }

    public void ngsmPause() {
    }

    public void ngsmResume() {
    }

    /** Before the module runs, "token does not exist" (E5001); without a user, "invalid user" (E5000). */
    public String GetNgsmToken(String npaCode, String userId) {
        if (userId == null || userId.isEmpty()) return "E5000";
        if (!running) return "E5001";
        return java.util.UUID.nameUUIDFromBytes((npaCode + ":" + userId).getBytes()).toString();
    }
}
