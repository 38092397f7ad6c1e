package kr.co.callalin.android.sns.google;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.google.android.gms.games.StandInPlayGames;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import example.ExampleHost;
import example.ProvidersJobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Play Games v2 through NPAccount: the player signs in with it and plays the game's achievements and leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersPlayGamesTest {
    private ExampleHost host;

    @Before
    public void setUp() {
        host = new ExampleHost().start();
    }

    @After
    public void tearDown() {
        StandInPlayGames.reset();
        host.stop();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPlayGamesPlayerSignsInEarnsAchievementsAndScores() {
        Map<String, Object> played = ProvidersJobs.playGames(host, "1500");

        assertEquals(played.toString(), NXToyLoginType.LoginTypeGameCenter.getValue(),
                NXToySessionManager.getInstance().getSession().getType());
        Map<String, Object> user = (Map<String, Object>) played.get("userInfo");
        assertEquals(0, user.get("code"));
        assertEquals(System.getProperty("user.name"), user.get("KEY_PERSON_NAME"));
        // steps only go up: 3, then "set to 2" keeps 3
        String achievements = (String) ((Map<String, Object>) played.get("loadAchievements")).get("KEY_ACH_LIST");
        assertTrue(achievements, achievements.contains("\"achievementID\":\"ten-wins\",\"name\":\"Ten wins\",\"type\":1,\"state\":1,\"currentSteps\":3,\"totalSteps\":10"));
        assertTrue(achievements, achievements.contains("\"achievementID\":\"first-win\",\"name\":\"First win\",\"type\":0,\"state\":0"));
        assertEquals(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(),
                ((Map<String, Object>) played.get("unlock unknown")).get("code"));
        Map<String, Object> shown = (Map<String, Object>) played.get("showLeaderboard");
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", shown.get("screen"));
        assertEquals(0, ((Map<String, Object>) shown.get("answer")).get("code"));
        String score = (String) ((Map<String, Object>) played.get("loadScore")).get("KEY_PLAYER_SCORE");
        assertTrue(score, score.contains("\"rawScore\":1500"));
        String stats = (String) ((Map<String, Object>) played.get("playerStats")).get("KEY_PLAYER_STATS");
        assertTrue(stats, stats.contains("\"numberOfSessions\":1"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aDeviceUserNotOnPlayGamesCannotSignInNorPlay() {
        Map<String, Object> played = ProvidersJobs.playGames(host, "signed-out");

        assertEquals(played.toString(), NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(),
                ((com.callalin.core.requestpostman.result.NXToyResult) played.get("loginWithType")).errorCode);
        assertEquals(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), ((Map<String, Object>) played.get("submitScore")).get("code"));
        assertEquals(NXToyLoginType.LoginTypeNotLogined.getValue(), NXToySessionManager.getInstance().getSession().getType());
    }
}
