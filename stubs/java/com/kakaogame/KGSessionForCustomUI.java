// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

import android.app.Activity;

import java.util.UUID;

/**
 * Login and logout without the Kakao screens. Login signs in the local OS account: the player id
 * and member key are derived from its name, the access token is new on each login.
 */
public class KGSessionForCustomUI {
    public static void loginKakao(Activity activity, KGKakaoAuthType authType, KGResultCallback<Void> callback) {
        String user = System.getProperty("user.name", "player");
        String playerId = "kakao-" + Integer.toHexString(user.hashCode());
        KGLocalPlayer.setCurrentPlayer(new KGLocalPlayer(playerId, "mk-" + playerId, user));
        KGSession.setAccessToken(UUID.randomUUID().toString());
        callback.onResult(KGResult.success(null));
    }

    public static void logout(Activity activity, KGResultCallback<Void> callback) {
        KGLocalPlayer.setCurrentPlayer(null);
        KGSession.setAccessToken(null);
        callback.onResult(KGResult.success(null));
    }
}
