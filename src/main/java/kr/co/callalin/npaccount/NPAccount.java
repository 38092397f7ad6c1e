package kr.co.callalin.npaccount;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;

import java.lang.ref.WeakReference;

import callback.PolicyValidationCallback;
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener;
import kr.co.callalin.npaccount.listener.NPNgsListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.NXPLivestream;
import kr.co.callalin.npaccount.security.NPGameSecurityManager;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The game's facade. The game gets it with getInstance(Activity) from its activity; the calls hand on to
 * the SDK's services.
 */
public class NPAccount {
    @Nullable
    private static NPAccount instance;

    private WeakReference<Activity> activityRef;

    private NPAccount(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
        NXPApplicationManager.getInstance().setApplicationContext(activity.getApplicationContext());
    }

    /**
     * Creates the facade on the first call and keeps the given activity as the current one.
     */
    public static synchronized NPAccount getInstance(@NonNull Activity activity) {
        if (instance == null) {
            instance = new NPAccount(activity);
        } else {
            instance.activityRef = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * @return the facade, or null before getInstance(Activity) was called
     */
    @Nullable
    public static NPAccount getInstance() {
        return instance;
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Starts the SDK: loads the service info from the server (NXPService.enterToy).
     */
    public void enterToy(@NonNull NXPToyInitializeListener listener) {
        NXPService.getInstance().enterToy(getActivity(), listener);
    }

    public void checkMaintenance(@NonNull String gameServerCode, @NonNull NXPCheckMaintenanceListener listener) {
        NXPService.getInstance().checkMaintenance(gameServerCode, listener);
    }

    /**
     * Tells the livestream server which world and channel the user entered.
     *
     * @return 1 when sent, 0 when livestream is off or not connected
     */
    public int notifyConnectGameLivestream(@NonNull String worldId, @NonNull String channelId) {
        return NXPLivestream.INSTANCE.notifyConnectGame(worldId, channelId);
    }

    /**
     * @return 1 when subscribed, 0 when livestream is off or not connected
     */
    public int subscribeLivestream(@NonNull String streamName, @NonNull String body) {
        return NXPLivestream.INSTANCE.subscribe(streamName, body);
    }

    /**
     * @return 1 when unsubscribed, 0 when livestream is off or not connected
     */
    public int unsubscribeLivestream(@NonNull String streamName, @NonNull String body) {
        return NXPLivestream.INSTANCE.unsubscribe(streamName, body);
    }

    /**
     * Registers the listener of the livestream events under the key; null removes it. Events come on the main thread.
     */
    public void registerLivestreamEvent(@NonNull String key, @Nullable NPLivestreamEventListener listener) {
        NXPLivestream.INSTANCE.registerEvent(key, listener);
    }

    /**
     * @return 1 when subscribed, 0 when livestream is off
     */
    public int subscribeLivestreamSdkTarget(@NonNull String streamName) {
        return NXPLivestream.INSTANCE.subscribeSdkTarget(streamName);
    }

    public void registerLivestreamSdkTargetEvent(@NonNull String key, @Nullable NPLivestreamEventListener listener) {
        NXPLivestream.INSTANCE.registerSdkTargetEvent(key, listener);
    }

    /**
     * Runs the game security module started by enterToy for the user's content.
     */
    public void runGameSecurity(@NonNull String contentId, @NonNull String nickName, @NonNull PolicyValidationCallback callback) {
        NPGameSecurityManager.getInstance().run(contentId, nickName, callback);
    }

    public void setNgsDetect(@NonNull NPNgsListener listener) {
        NPGameSecurityManager.getInstance().setNgsDetect(listener);
    }

    /**
     * Gets the game security token of the signed-in user.
     */
    public void getNgsmToken(@NonNull NXPGetNgsmTokenListener listener) {
        NPGameSecurityManager.getInstance().getNgsToken(getActivity().getApplicationContext(), listener);
    }

    public void onPauseGameSecurity() {
        NPGameSecurityManager.getInstance().onPause();
    }

    public void onResumeGameSecurity() {
        NPGameSecurityManager.getInstance().onResume();
    }

    /**
     * Signs in with the given login type (NXToyLoginType value) without the login screen; the listener gets a
     * ToyLoginResult.
     */
    public void loginWithType(int loginType, @NonNull NPListener listener) {
        NXToyAuthManager.getInstance().loginWithType(getActivity(), loginType, listener);
    }
}
