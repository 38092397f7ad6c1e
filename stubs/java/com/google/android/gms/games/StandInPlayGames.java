// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the Play Games service holds for this game and the user of this machine, who is signed in to it: the
 * achievements and leaderboards the game defines (a test or the example defines them, as the game's console
 * would), the user's progress and scores, and the sessions played. Ids the game has not defined fail as the
 * service fails them (not found).
 */
public final class StandInPlayGames {
    /** Status code the service answers an unknown achievement or leaderboard id with. */
    static final int NOT_FOUND = 26502;

    static final class AchievementState {
        final String id;
        final String name;
        final int totalSteps;
        int currentSteps;
        boolean unlocked;

        AchievementState(String id, String name, int totalSteps) {
            this.id = id;
            this.name = name;
            this.totalSteps = totalSteps;
        }
    }

    private static final Map<String, AchievementState> achievements = new LinkedHashMap<>();
    /** Leaderboard id to the user's best score (null: none submitted). */
    private static final Map<String, Long> leaderboards = new LinkedHashMap<>();
    private static final List<Long> sessionStarts = new ArrayList<>();
    private static boolean signedIn = true;

    private StandInPlayGames() {
    }

    /** The game's achievement; totalSteps 0 makes a standard one, more an incremental one. */
    public static synchronized void defineAchievement(String id, String name, int totalSteps) {
        achievements.put(id, new AchievementState(id, name, totalSteps));
    }

    public static synchronized void defineLeaderboard(String id) {
        leaderboards.put(id, null);
    }

    /** Whether the user of this machine is signed in to Play Games on the device (yes unless a test says no). */
    public static synchronized void setSignedIn(boolean value) {
        signedIn = value;
    }

    /** Forgets the game's definitions and the user's progress. */
    public static synchronized void reset() {
        achievements.clear();
        leaderboards.clear();
        sessionStarts.clear();
        signedIn = true;
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    static synchronized void startSession() {
        sessionStarts.add(System.currentTimeMillis());
    }

    static synchronized int sessions() {
        return sessionStarts.size();
    }

    static PlayerImpl player() {
        String user = System.getProperty("user.name", "player");
        return new PlayerImpl("g" + Integer.toUnsignedString(user.hashCode()), user);
    }

    static synchronized AchievementState achievement(String id) throws ApiException {
        AchievementState state = achievements.get(id);
        if (state == null) throw notFound("achievement " + id);
        return state;
    }

    static synchronized List<Achievement> achievementList() {
        List<Achievement> list = new ArrayList<>();
        for (AchievementState state : achievements.values()) list.add(new AchievementImpl(state));
        return list;
    }

    /** Keeps the better of the user's scores; answers whether this one is the new best. */
    static synchronized boolean submit(String leaderboardId, long score) throws ApiException {
        if (!leaderboards.containsKey(leaderboardId)) throw notFound("leaderboard " + leaderboardId);
        Long best = leaderboards.get(leaderboardId);
        if (best != null && best >= score) return false;
        leaderboards.put(leaderboardId, score);
        return true;
    }

    /** The user's score on the leaderboard, null when none was submitted. */
    static synchronized LeaderboardScore score(String leaderboardId) throws ApiException {
        if (!leaderboards.containsKey(leaderboardId)) throw notFound("leaderboard " + leaderboardId);
        Long best = leaderboards.get(leaderboardId);
        return best == null ? null : new LeaderboardScoreImpl(player(), best);
    }

    static synchronized boolean hasLeaderboard(String leaderboardId) {
        return leaderboards.containsKey(leaderboardId);
    }

    static ApiException notFound(String what) {
        return new ApiException(new Status(NOT_FOUND, what + " is not defined for this game"));
    }

    static final class AchievementImpl implements Achievement {
        private final String id;
        private final String name;
        private final int type;
        private final int state;
        private final int currentSteps;
        private final int totalSteps;

        AchievementImpl(AchievementState s) {
            id = s.id;
            name = s.name;
            type = s.totalSteps > 0 ? TYPE_INCREMENTAL : TYPE_STANDARD;
            state = s.unlocked ? STATE_UNLOCKED : STATE_REVEALED;
            currentSteps = s.currentSteps;
            totalSteps = s.totalSteps;
        }

        @Override public String getAchievementId() { return id; }
        @Override public String getName() { return name; }
        @Override public int getType() { return type; }
        @Override public int getState() { return state; }
        @Override public int getCurrentSteps() { return currentSteps; }
        @Override public int getTotalSteps() { return totalSteps; }
    }

    static final class LeaderboardScoreImpl implements LeaderboardScore {
        private final Player holder;
        private final long score;
        private final long timestamp = System.currentTimeMillis();

        LeaderboardScoreImpl(Player holder, long score) {
            this.holder = holder;
            this.score = score;
        }

        /** The only player on this machine ranks first. */
        @Override public long getRank() { return 1; }
        @Override public String getDisplayRank() { return "1"; }
        @Override public long getRawScore() { return score; }
        @Override public String getDisplayScore() { return Long.toString(score); }
        @Override public String getScoreHolderDisplayName() { return holder.getDisplayName(); }
        @Override public String getScoreTag() { return null; }
        @Override public long getTimestampMillis() { return timestamp; }
        @Override public Player getScoreHolder() { return holder; }
    }
}
