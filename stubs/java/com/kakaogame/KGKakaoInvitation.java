// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Invitations to Kakao friends who do not play yet: the local account has no Kakao friends. */
public class KGKakaoInvitation {
    public static void loadInvitableFriendProfiles(int eventId, int offset, int limit, KGResultCallback<List<KGKakaoProfile>> callback) {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(new ArrayList<>()));
    }

    public static void sendInviteMessage(int eventId, KGKakaoProfile profile, String templateId, Map<String, String> templateArgs,
                                         KGResultCallback<Void> callback) {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(null));
    }
}
