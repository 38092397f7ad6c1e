// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

/** Profile of the signed-in player at the identity provider. */
public class KGIdpProfile {
    /** Reloads the local player's profile; fails with NOT_AUTHORIZED when nobody is signed in. */
    public static void refreshLocalIdpProfile(KGResultCallback<KGIdpProfile> callback) {
        KGLocalPlayer player = KGLocalPlayer.getCurrentPlayer();
        if (player == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(player.getIdpProfile()));
    }
}
