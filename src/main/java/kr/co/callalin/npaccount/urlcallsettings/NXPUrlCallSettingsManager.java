package kr.co.callalin.npaccount.urlcallsettings;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.listener.NPListener;

/**
 * How the older screens open a url outside the SDK's web view: in a browser's Custom Tab over the game.
 */
public class NXPUrlCallSettingsManager {
    private static final NXPUrlCallSettingsManager instance = new NXPUrlCallSettingsManager();

    private NXPUrlCallSettingsManager() {
    }

    public static NXPUrlCallSettingsManager getInstance() {
        return instance;
    }

    /**
     * The listener hears when the user comes back (errorCode 0) or that no browser supports Custom Tabs.
     */
    public void showCustomTab(@NonNull Activity activity, @NonNull String url, @Nullable NPListener listener) {
        NPAccount.getInstance(activity).showCustomTab(activity, url, listener);
    }
}
