/*
 * Wraps the Lorralor MTKManager singleton so callers can forward NX logs, activity results and
 * permission results whether or not the SDK is bundled. initialize hands a probe task to the UI
 * thread. That task checks for the SDK and WebRTC classes, starts the SDK and sets isLoaded and
 * isRTCEnabled. initialize also registers a session observer. On each session change or update,
 * the observer re-initialises the SDK with the session and usage flags and subscribes to the
 * lorralor livestream target, whose events are unpacked into NX log JSON and passed to
 * handleNXLog. Calls made before the probe finishes are dropped, except setLogger, which keeps its
 * callback for initialize.
 */
package kr.co.callalin.npaccount.lorralor;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback;
import com.callalin.platform.ui.push.NUIUnity;
import com.callalin.platform.ui.push.NUIUnreal;

import io.lorralor.sdk.MTKManager;
import io.lorralor.sdk.LorralorUsage;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;
import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult;
import kr.co.callalin.npaccount.services.NXPService;

/**
 * Singleton front for the Lorralor SDK. Every forwarding call is a no-op until the SDK classes are
 * found and initialize has returned, which is when isLoaded becomes true.
 */
public class MTKSDK {

    /**
     * The same target name is used both to subscribe and to register the event handler, so the two
     * calls stay paired.
     */
    private final String LIVE_STREAM_SDK_TARGET = "lorralor";
    /**
     * Becomes true only after MTKManager.initialize returns without throwing.
     */
    private boolean isLoaded = false;
    /**
     * Set when the WebRTC screen capturer class is present; getLorralorUsage ANDs it with the
     * server's streaming flag.
     */
    private boolean isRTCEnabled = false;
    /**
     * Holds a logger passed in before the SDK loaded so the probe task can hand it to
     * MTKManager.initialize; cleared once setLogger runs after loading.
     */
    private NXPMTKStringCallback resultCallback = null;
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        @Override
        public void onChange(@Nullable NXToySession nxToySession) {
            initMTKToySDK(nxToySession);
        }
        @Override
        public void onUpdate(@NonNull NXToySession nxToySession) {
            initMTKToySDK(nxToySession);
        }
        private void initMTKToySDK(@Nullable NXToySession nxToySession) {
            // Session events that arrive before loading are ignored, so the SDK first receives a
            // session on the next change or update after the probe succeeds.
            if(!isLoaded) return;
            MTKManager.INSTANCE.initMTKToySDK(nxToySession, getLorralorUsage());
            // Runs on every session event, so subscription and handler registration are repeated
            // each time.
            subscribeLivestreamSdkTarget();
        }
    };

    public MTKSDK(){}

    private static class Singleton {
        private static final MTKSDK instance = new MTKSDK();
    }

    public static MTKSDK getInstance(){
        return Singleton.instance;
    }

    public void initialize(@NonNull Activity activity){
        // runOnUiThread runs the task at once when already on the UI thread, otherwise it is
        // posted and runs after initialize returns.
        activity.runOnUiThread(new MTSDKInitializationTask(activity));
        // Registered even when the SDK turns out to be absent; the observer's own isLoaded check
        // keeps it inert then.
        NXToySessionManager.getInstance().addToySessionObserver(this.sessionObserver);
    }

    public void handleNXLog(String type, String message){
        if(!isLoaded) return;
        MTKManager.INSTANCE.handleNXLog(type, message);
    }

    /**
     * Expects a type field naming the field that holds the payload, e.g. {"type":"x","x":{...}}
     * forwards type "x" with the inner object serialised; a missing field throws and is swallowed.
     */
    public void handleNXLog(JsonObject nxLogBody){
        try{
            String logType = nxLogBody.get("type").getAsString();
            handleNXLog(logType, nxLogBody.get(logType).toString());
        } catch (Exception ignore){}
    }

    public void handleNXLog(String nxLogBody){
        try{
            // A body that parses to null is dropped before the JSON overload is reached.
            JsonObject nxLog = NXJsonUtil.fromJsonString(nxLogBody);
            if(nxLog == null) return;
            handleNXLog(nxLog);
        } catch (Exception ignore){}
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(!isLoaded) return;
        MTKManager.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults){
        if(!isLoaded) return;
        MTKManager.INSTANCE.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    public void setLogger(NXPMTKStringCallback resultCallback){
        // Before loading, only the latest logger is kept, for initialize to pick up.
        if(!isLoaded) {
            this.resultCallback = resultCallback;
            return;
        }
        this.resultCallback = null;
        MTKManager.INSTANCE.setupDebugMessageBlock(resultCallback);
    }

    LorralorUsage getLorralorUsage(){
        NXPLorralorUsage lorralorUsageResult = NXPService.getInstance().getLorralorUsage();
        // Streaming needs both the server permission and WebRTC, e.g. the server allows streaming
        // but WebRTC is absent, so streaming is reported as false.
        return new LorralorUsage(
                lorralorUsageResult.canStreaming() && this.isRTCEnabled,
                lorralorUsageResult.canSurvey(),
                lorralorUsageResult.canScreenshot()
        );
    }

    private void subscribeLivestreamSdkTarget(){
        NPAccount.getInstance().subscribeLivestreamSdkTarget(this.LIVE_STREAM_SDK_TARGET);
        NPAccount.getInstance().registerLivestreamSdkTargetEvent(this.LIVE_STREAM_SDK_TARGET, this::handleLivestreamEvent);
    }

    private void handleLivestreamEvent(NPLivestreamEventResult result){
        // Only the lorralor SDK event is handled. Its body carries ls_data.message.data, a string
        // holding NX log JSON.
        if(!result.getResult().getEventName().equals("im::sdk_event::lorralor")) return;
        // A missing level in the body causes a NullPointerException that the catch discards.
        try{
            @Nullable JsonObject sdkMessage = NXJsonUtil.fromJsonString(result.getResult().getBody());
            @Nullable JsonObject lsData = sdkMessage.getAsJsonObject("ls_data");
            @Nullable JsonObject message = lsData.getAsJsonObject("message");
            String mtkData = message.get("data").getAsString();
            handleNXLog(mtkData);
        } catch (Exception ignore){}
    }

    private class MTSDKInitializationTask implements Runnable {
        private final Activity activity;
        public MTSDKInitializationTask(@NonNull Activity activity) {
            this.activity = activity;
        }
        @Override
        public void run() {
            ClassLoader classLoader = activity.getApplicationContext().getClassLoader();

            // 미싱크스 sdk package 검증
            try {
                // Passing false only checks that the class exists without running its static
                // initialisers.
                Class.forName("io.lorralor.sdk.MTKManager",false, classLoader);
                Class.forName("io.ktor.client.HttpClient",false, classLoader);
                // If initialize throws, the catch skips the next line and isLoaded stays false.
                MTKManager.INSTANCE.initialize(activity, resultCallback, isEngine());
                isLoaded = true;
            } catch (Exception e) {
                ToyLog.d("Lorralor sdk not found :" + e);
            }
            // 미싱크스 RTC package 검증
            try {
                // Checked separately, so RTC support is recorded even if the SDK probe failed.
                Class.forName("org.webrtc.ScreenCapturerAndroid",false, classLoader);
                isRTCEnabled = true;
            } catch (Exception e) {
                ToyLog.d("Lorralor sdk RTC not found");
            }
        }
        /**
         * True when either an Unreal or a Unity player class is found.
         */
        private Boolean isEngine(){
            return NUIUnreal.INSTANCE.getUnrealClass() != null || NUIUnity.INSTANCE.getUnityPlayerClass() != null;
        }
    }

}
