// Stand-in for the Kakao Game SDK (com.kakaogame), which is not served: only the members the SDK calls.
package com.kakaogame;

import java.util.ArrayList;
import java.util.List;

/** A player of the game. */
public class KGPlayer {
    private final String playerId;

    KGPlayer(String playerId) {
        this.playerId = playerId;
    }

    public String getPlayerId() { return playerId; }

    /** Friends who play the game: nobody else plays on this machine, so the list is empty. */
    public static void loadFriendPlayers(KGResultCallback<List<KGPlayer>> callback) {
        if (KGLocalPlayer.getCurrentPlayer() == null) {
            callback.onResult(KGResult.error(KGError.NOT_AUTHORIZED, "not logged in"));
            return;
        }
        callback.onResult(KGResult.success(new ArrayList<>()));
    }
}
