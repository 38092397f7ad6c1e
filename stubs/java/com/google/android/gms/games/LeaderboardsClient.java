// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The game's leaderboards with the user's best score on each. */
public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        submitScoreImmediate(leaderboardId, score);
    }

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        try {
            return Tasks.forResult(new ScoreSubmissionData(leaderboardId, score, StandInPlayGames.submit(leaderboardId, score)));
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    /** The Play Games screen of one leaderboard. */
    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        if (!StandInPlayGames.hasLeaderboard(leaderboardId)) {
            return Tasks.forException(StandInPlayGames.notFound("leaderboard " + leaderboardId));
        }
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage("com.google.android.play.games").putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").setPackage("com.google.android.play.games"));
    }

    /** The user's score; the time span and collection make no difference with one player. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int timeSpan, int collection) {
        try {
            return Tasks.forResult(new AnnotatedData<>(StandInPlayGames.score(leaderboardId)));
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }
}
