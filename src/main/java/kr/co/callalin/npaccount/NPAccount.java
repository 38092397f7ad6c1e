package kr.co.callalin.npaccount;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;

import java.lang.ref.WeakReference;
import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.web.NUICustomTabs;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.toy.listener.NPListener;

import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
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
        NXPService.getInstance().enterToy(getActivity(), listener);
    }

    public void checkMaintenance(@NonNull String gameServerCode, @NonNull NXPCheckMaintenanceListener listener) {
        NXPService.getInstance().checkMaintenance(gameServerCode, listener);
    }

    public void showNotice(@NonNull Activity activity) {
        NXBoardManager.getInstance().showNotice(activity, null);
    }

    public void showFAQ(@NonNull Activity activity) {
        NXBoardManager.getInstance().showFAQ(activity, null);
    }

    public void showItemProbability(@NonNull Activity activity) {
        NXBoardManager.getInstance().showItemProbability(activity, null);
    }

    public void showHelpCenter(@NonNull Activity activity, @Nullable Map<String, Object> params) {
        NXBoardManager.getInstance().showHelpCenter(activity, params, null);
    }

    public void showToday(@NonNull Activity activity, int groupCode, boolean hasTitleBar, @Nullable NPTodayListener listener) {
        NXBoardManager.getInstance().showToday(activity, groupCode, hasTitleBar, listener);
    }

    public void showWeb(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, @Nullable NPCloseListener closeListener) {
        NXBoardManager.getInstance().showWeb(activity, webInfo, closeListener);
    }

    /**
     * Opens the url in a browser's Custom Tab over the game; the listener hears when the user comes back
     * (errorCode 0) or that no browser supports Custom Tabs.
     */
    public void showCustomTab(@NonNull Activity activity, @NonNull String url, @Nullable NPListener listener) {
        NUICustomTabs.INSTANCE.showCustomTab(activity, url, error -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(error.getErrorCode(), error.getErrorText() == null ? "" : error.getErrorText()));
            }
            return kotlin.Unit.INSTANCE;
        });
    }
}
