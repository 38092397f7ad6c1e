package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;

import java.lang.ref.WeakReference;

import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.NXPLivestream;
import kr.co.callalin.npaccount.lorralor.MTKSDK;
import kr.co.callalin.npaccount.services.NXPService;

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
        NXPService.getInstance().enterToy(getActivity(), result -> {
            startSurveySdk();
            listener.onResult(result);
        });
    }

    /**
     * Starts the survey SDK (MTKSDK) once the service info turns any of its features on.
     */
    private void startSurveySdk() {
        NXPLorralorUsage usage = NXPService.getInstance().getLorralorUsage();
        Activity activity = getActivity();
        if (activity == null || !(usage.canStreaming() || usage.canSurvey() || usage.canScreenshot())) return;
        MTKSDK.INSTANCE.initialize(activity.getApplicationContext());
    }

    /** The game's activity results, for the SDK parts that asked for one. */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        MTKSDK.INSTANCE.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MTKSDK.INSTANCE.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    public int subscribeLivestreamSdkTarget(@NonNull String streamName) {
        return NXPLivestream.INSTANCE.subscribeSdkTarget(streamName);
    }

    public void registerLivestreamSdkTargetEvent(@NonNull String key, @Nullable NPLivestreamEventListener listener) {
        NXPLivestream.INSTANCE.registerSdkTargetEvent(key, listener);
    }

    public void checkMaintenance(@NonNull String gameServerCode, @NonNull NXPCheckMaintenanceListener listener) {
        NXPService.getInstance().checkMaintenance(gameServerCode, listener);
    }
}
