package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.platform.ui.policy.permission.NUIPermission;
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPRequestPermissionListener;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.plate.NPBasePlate;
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
     * Asks for the permissions of the info. Those not granted yet are explained in a confirm dialog first when
     * they may be asked for; the answer comes once the activity forwards onRequestPermissionsResult.
     */
    public void requestPermissions(@NonNull Activity activity, @NonNull NPRequestPermissionInfo permissionInfo,
                                   int requestCode, @Nullable NPRequestPermissionListener listener) {
        NUIRequestPermissionInfo info = new NUIRequestPermissionInfo();
        info.setTitle(permissionInfo.getTitle());
        for (NUIPermission permission : permissionInfo.getRequestPermissionsHashMap().values()) {
            info.addPermission(permission.getName(), permission.getDescription());
        }
        NUIRuntimePermission.INSTANCE.requestPermissionsInternal(activity, info, requestCode,
                listener == null ? null : (code, permissions, grantResults) -> {
                    listener.onResult(code, permissions, grantResults);
                    return kotlin.Unit.INSTANCE;
                });
    }

    /**
     * The game's activity forwards its onRequestPermissionsResult here.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        NUIRuntimePermission.INSTANCE.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The game's activity forwards its onActivityResult here (the answer of the app's settings screen).
     */
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        NUIRuntimePermission.INSTANCE.onActivityResult(activity, requestCode);
    }

    /**
     * Shows the service menu of the given group: the recipes the server keeps for it, as a grid. The game's params
     * travel with the recipes it handles itself.
     */
    public void showPlate(@NonNull Activity activity, int group, @Nullable Map<String, Object> params,
                          @Nullable NPPlateListener listener) {
        NPBasePlate.showPlate(activity, group, params == null ? new HashMap<>() : params, listener);
    }

    /**
     * Shows the game's information (title, age rating, publisher) that the server keeps.
     */
    public void showGameInfo(@NonNull Activity activity) {
        NPBasePlate.showGameInfo(activity);
    }

    /**
     * Shows the signed-in account under the given title; does nothing while nobody is signed in.
     */
    public void showMyAccount(@NonNull Activity activity, @NonNull String title) {
        NPBasePlate.showMyAccount(activity, title);
    }

    /**
     * Shows the service's terms under the given title.
     */
    public void showTermsList(@NonNull Activity activity, @NonNull String title) {
        NPBasePlate.showTermsList(activity, title);
    }

    /**
     * Signs in with the given login type (NXToyLoginType value) without the login screen; the listener gets a
     * ToyLoginResult.
     */
    public void loginWithType(int loginType, @NonNull NPListener listener) {
        NXToyAuthManager.getInstance().loginWithType(getActivity(), loginType, listener);
    }
}
