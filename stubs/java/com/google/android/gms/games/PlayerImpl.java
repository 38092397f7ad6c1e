// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games;

import android.net.Uri;

/** The user of this machine as a player: named after the OS account, without a picture. */
final class PlayerImpl implements Player {
    private final String playerId;
    private final String displayName;

    PlayerImpl(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    @Override public String getPlayerId() { return playerId; }
    @Override public String getDisplayName() { return displayName; }
    @Override public Uri getIconImageUri() { return null; }
    @Override public Uri getHiResImageUri() { return null; }
}
