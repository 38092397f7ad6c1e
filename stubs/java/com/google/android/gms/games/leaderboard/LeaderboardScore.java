// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
    long getRank();

    String getDisplayRank();

    long getRawScore();

    String getDisplayScore();

    String getScoreHolderDisplayName();

    String getScoreTag();

    long getTimestampMillis();

    Player getScoreHolder();
}
