// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games.leaderboard;

/** What a submitted score did: whether it is the user's new best. */
public class ScoreSubmissionData {
    private final String leaderboardId;
    private final long score;
    private final boolean newBest;

    public ScoreSubmissionData(String leaderboardId, long score, boolean newBest) {
        this.leaderboardId = leaderboardId;
        this.score = score;
        this.newBest = newBest;
    }

    @Override
    public String toString() {
        return "ScoreSubmissionData{" + leaderboardId + ", " + score + ", newBest=" + newBest + "}";
    }
}
