// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

import android.app.Activity;

/** Guild chat screens: there are none here, the agreement counts as given. */
public class KGKakaoGuildChat {
    public static void showGuildChatAgreementView(Activity activity, KGResultCallback<Void> callback) {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(null));
    }

    public static void openKakaoTalkChattingTab(Activity activity, KGResultCallback<Void> callback) {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(null));
    }
}
