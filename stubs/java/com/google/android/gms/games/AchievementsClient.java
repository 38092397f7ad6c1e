// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The user's achievements of the game. Steps count up to the total, which unlocks the achievement; the calls
 * without a task are the same calls whose answer nobody waits for.
 */
public class AchievementsClient {
    AchievementsClient() {
    }

    public void unlock(String id) {
        unlockImmediate(id);
    }

    public Task<Void> unlockImmediate(String id) {
        try {
            synchronized (StandInPlayGames.class) {
                StandInPlayGames.AchievementState state = StandInPlayGames.achievement(id);
                state.unlocked = true;
                if (state.totalSteps > 0) state.currentSteps = state.totalSteps;
            }
            return Tasks.forResult(null);
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public void increment(String id, int numSteps) {
        incrementImmediate(id, numSteps);
    }

    /** Answers whether the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        try {
            synchronized (StandInPlayGames.class) {
                StandInPlayGames.AchievementState state = StandInPlayGames.achievement(id);
                return Tasks.forResult(setSteps(state, state.currentSteps + numSteps));
            }
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    public void setSteps(String id, int numSteps) {
        setStepsImmediate(id, numSteps);
    }

    /** Steps never go down; answers whether the achievement is unlocked now. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        try {
            synchronized (StandInPlayGames.class) {
                StandInPlayGames.AchievementState state = StandInPlayGames.achievement(id);
                return Tasks.forResult(setSteps(state, Math.max(state.currentSteps, numSteps)));
            }
        } catch (ApiException e) {
            return Tasks.forException(e);
        }
    }

    private static boolean setSteps(StandInPlayGames.AchievementState state, int steps) {
        if (state.totalSteps > 0) {
            state.currentSteps = Math.min(Math.max(steps, 0), state.totalSteps);
            if (state.currentSteps == state.totalSteps) state.unlocked = true;
        }
        return state.unlocked;
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(StandInPlayGames.achievementList())));
    }

    /** The Play Games screen of the achievements. */
    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .setPackage("com.google.android.play.games"));
    }
}
