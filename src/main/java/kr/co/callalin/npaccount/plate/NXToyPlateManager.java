package kr.co.callalin.npaccount.plate;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.plate.request.NXToyGetBasePlateRequest;
import kr.co.callalin.npaccount.plate.result.NXToyBasePlateResult;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPNexonUnregisterDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The older service menu (NXPBasePlateDialog) and the screens only it opens.
 */
public class NXToyPlateManager {
    private static final NXToyPlateManager instance = new NXToyPlateManager();

    private NXToyPlateManager() {
    }

    public static NXToyPlateManager getInstance() {
        return instance;
    }

    /**
     * Loads the group's menu from the server and shows it; the listener gets what the items hand to the game
     * (key: the item's code), the close (key "") or the error of the load (key "").
     */
    public void showBasePlate(@NonNull Activity activity, int group, @Nullable Map<String, Object> params,
                              @Nullable NXPBasePlateDialog.NXPPlateViewActionListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyGetBasePlateRequest(group), result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                result.requestTag = NXToyRequestTag.PlateClosed.getValue();
                if (listener != null) {
                    listener.onResult("", result);
                }
                return;
            }
            NXToyBasePlateResult plateResult = (NXToyBasePlateResult) result;
            plateResult.result.group = group;
            NXPBasePlateDialog dialog = NXPBasePlateDialog.newInstance(activity,
                    NXJsonUtil.toJsonString(plateResult.result),
                    NXJsonUtil.toJsonString(params == null ? new HashMap<String, Object>() : params));
            dialog.setPlateListener(listener);
            dialog.showDialog(activity, NXPBasePlateDialog.TAG);
        });
    }

    /**
     * Shows the signed-in account with its withdrawal button; the listener hears only a done withdrawal.
     */
    public void showNexonUnregister(@NonNull Activity activity, @NonNull String title, @Nullable NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NXPNexonUnregisterDialog dialog = NXPNexonUnregisterDialog.newInstance(activity, title,
                session.getType(), session.getDisplayName());
        dialog.setResultListener(listener);
        dialog.showDialog(activity, "NXPNexonUnregisterDialog");
    }

    /**
     * The Kakao settings the Kakao plugin offers (KakaoTalk message reception).
     */
    public void showKakaoAccountSettings(@NonNull Activity activity) {
        NXPKakaoSocialManager.getInstance().showKakaoMessageSettings(activity, null);
    }

    public void showGameInfo(@NonNull Activity activity, @NonNull NXToyPlateInfo plateInfo) {
        NPBasePlate.showGameInfo(activity);
    }
}
