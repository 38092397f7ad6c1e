package kr.co.callalin.npaccount.services;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Step of the enterToy chain for banned users. A banned user is told with a popup when the
 * service uses the ban dialog, then signed out. Other results pass through unchanged.
 */
public class NXPBanUserHandler implements NPListener {
    /**
     * needSignOut is true for a banned user.
     */
    public interface Callback {
        void onResult(boolean needSignOut, NXToyResult result);
    }

    private final Activity activity;
    private final Callback callback;

    public NXPBanUserHandler(@NonNull Activity activity, @NonNull Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onResult(final NXToyResult result) {
        if (result.errorCode != AuthErrorCode.AuthBannedUser.value) {
            callback.onResult(false, result);
            return;
        }

        if (!NXToyCommonPreferenceController.getInstance().useBanDialog() || activity.isFinishing()) {
            callback.onResult(true, result);
            return;
        }

        activity.runOnUiThread(() -> {
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setMessage(result.errorText == null ? "" : result.errorText);
            dialog.setPositiveButton(localeManager.getString(R.string.confirm), null);
            dialog.setOnDismissListener(d -> callback.onResult(true, result));
            dialog.show();
        });
    }
}
