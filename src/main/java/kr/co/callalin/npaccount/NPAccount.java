package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.auth.inappaccount.NXPInAppAccount;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys;
import com.callalin.platform.ui.GameScaleSDKInitializer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.callalin.npaccount.listener.NPAnalyticsListener;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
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
        // The app-start work (ad id, user agent) and NXLog register with the application callbacks when
        // first touched, so they are touched before the application is made known.
        GameScaleSDKInitializer initializer = GameScaleSDKInitializer.INSTANCE;
        NXPNXLog nxLog = NXPNXLog.INSTANCE;
        NXPApplicationManager.getInstance().setApplicationContext(activity.getApplicationContext());
        NXPInAppAccount.INSTANCE.initialize(activity.getApplicationContext());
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
     * Analytics (NXLog): sends a log of the given type; data is a JSON object's text.
     */
    public void sendNXLog(@NonNull String type, @Nullable String data, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.sendNXLog(type, data, analytics(listener));
    }

    public void enqueueLog(@NonNull String type, @Nullable String data, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.enqueueLog(type, data, analytics(listener));
    }

    public void sendFunnel(@NonNull String funnelName, @Nullable String funnelInfo, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.sendFunnel(funnelName, funnelInfo, analytics(listener));
    }

    public void setAnalyticsUserInfo(@Nullable String accountNo, @Nullable String sessionId) {
        NXPNXLog.INSTANCE.setUserInfo(accountNo, sessionId);
    }

    public void setAnalyticsExtraCommonField(@NonNull String key, @Nullable String value, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.setExtraCommonField(key, value, analytics(listener));
    }

    public void removeAnalyticsExtraCommonField(@NonNull String key, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.removeExtraCommonField(key, analytics(listener));
    }

    public void setAnalyticsDevLogLevel(int level, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.setDevLogLevel(level, analytics(listener));
    }

    public void sendDevLog(int level, @Nullable String message, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.sendDevLog(level, message, analytics(listener));
    }

    /**
     * Marketing event keys: reports an event (title, e.g. "PURCHASE" with "value" and "currency") to the
     * marketing tools the service uses. Events before the keys have loaded are held and sent once they have.
     */
    public void trackingEvent(@NonNull String eventTitle, @Nullable Map<String, Object> parameters) {
        NUIEventKeys.INSTANCE.trackingEvent(activityContext(), eventTitle,
                parameters == null ? Collections.<String, Object>emptyMap() : parameters);
    }

    /**
     * Marketing event keys: the user id the marketing tools report.
     */
    public void setMarketingUserID(@NonNull String userID) {
        NUIEventKeys.INSTANCE.setUserID(activityContext(), userID);
    }

    /**
     * Marketing event keys: hands a deep link the game's activity was opened with to the marketing tools.
     */
    public void deepLink(@Nullable Intent intent) {
        NUIEventKeys.INSTANCE.deepLink(activityContext(), intent);
    }

    /**
     * Marketing event keys: loads the purchase count of the user (guid) from the store, for the first purchase event.
     */
    public void setPurchaseHistories(@NonNull String guid) {
        NUIEventKeys.INSTANCE.setPurchaseHistories(guid);
    }

    @NonNull
    private Context activityContext() {
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext()
                : NXPApplicationManager.getInstance().getApplicationContext();
    }

    @Nullable
    private static Function1<NPAnalyticsResult, Unit> analytics(@Nullable NPAnalyticsListener listener) {
        if (listener == null) {
            return null;
        }
        return result -> {
            listener.onResult(result);
            return Unit.INSTANCE;
        };
    }

    /**
     * Signs in with the given login type (NXToyLoginType value) without the login screen; the listener gets a
     * ToyLoginResult.
     */
    public void loginWithType(int loginType, @NonNull NPListener listener) {
        NXToyAuthManager.getInstance().loginWithType(getActivity(), loginType, listener);
    }
}
