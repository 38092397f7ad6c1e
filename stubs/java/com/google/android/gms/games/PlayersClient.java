// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    /** Status code of a call made while the user is not signed in. */
    private static final int SIGN_IN_REQUIRED = 4;

    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        if (!StandInPlayGames.isSignedIn()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_REQUIRED, "not signed in")));
        }
        return Tasks.forResult(StandInPlayGames.player());
    }
}
