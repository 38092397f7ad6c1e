// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games;

import android.content.Context;

/** Starts the Play Games SDK for the app: each start is a session the user plays (see the player stats). */
public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    public static void initialize(Context context) {
        StandInPlayGames.startSession();
    }
}
