// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

import android.app.Activity;

/** KakaoTalk message settings: there is no screen here, the setting stays allowed. */
public class KGKakaoTalkMessage {
    public static void showAllowMessageSettingView(Activity activity, KGResultCallback<Boolean> callback) {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(Boolean.TRUE));
    }
}
