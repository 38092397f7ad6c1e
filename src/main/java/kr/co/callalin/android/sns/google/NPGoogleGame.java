/*
 * Adapts Google Play Games Services v2 to the NPAuthPlugin contract: it signs the player in,
 * caches the player id and display name, and forwards achievement, leaderboard and player-stats
 * requests to the Play Games clients, reporting outcomes through NPAuthListener callbacks. The
 * cached player id is the shared state, and isConnected() is true only while it is non-blank.
 * Construction initializes the SDK and starts a silent authentication check that fills that cache
 * asynchronously, so calls made before that check or login() completes report "not connected". The
 * user-info, achievement, leaderboard and stats methods each check, in order, that a Play Games
 * app id is configured, that a player id is cached and that the activity is running, before they
 * touch the SDK. SDK task failures go through onExecutionError, and result codes coming back from
 * the achievement and leaderboard screens are mapped by resultOnActivityResultCallback.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Plugin registered under the service name "googlegame". Plain variants of the achievement and
 * score calls return silently when a precondition fails and never observe the SDK task.
 * "Immediate" variants report every outcome to the listener, including a precondition failure.
 */
public class NPGoogleGame extends NPAuthPlugin {
    public static final String SERVICE_NAME = "googlegame";

    /**
     * Result code passed to listeners on success by most methods here; login uses
     * NXToyErrorCode.SUCCESS instead.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Codes compared against the resultCode that the achievement and leaderboard screens return;
     * any resultCode at or above the first of them is treated as an error and mapped by
     * resultOnActivityResultCallback.
     */
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;

    private static final String KEY_CONNECTION_RESULT = "connectionResult";

    /**
     * Fixed English messages passed as the detail string to listeners; the same unsupported text
     * is also written inline in several methods.
     */
    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";
    public static final String STR_GOOGLEGAME_ACTIVITY_INVALID = "Activity is invalid.";

    public static final int RC_SIGN_IN = 9011;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;

    /**
     * Request codes used both to register a callback with the result manager and to start the
     * matching screen, so the two uses must stay identical.
     */
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;

    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";
    /**
     * Held weakly so the plugin does not keep the activity alive; get() returns null once the
     * activity has been collected, and the methods that use it pass that value straight to the SDK
     * or to the running check.
     */
    private final WeakReference<Activity> activityWeakReference;
    /**
     * Shared singleton that keeps result callbacks keyed by request code; showAchievement and
     * showLeaderBoard register into it before starting their screens.
     */
    private final NPActivityResultManager onActivityResultManager;

    private final NXToyLocaleManager localeManager;

    /**
     * Player id and display name cached from the last successful current-player request, written
     * by both the startup check and login(); a non-blank id is what makes isConnected() true.
     */
    private String gcidOnTask;
    private String nameOnTask;
    /**
     * Read once at construction; a blank value makes every guarded method report code 90200 as
     * unsupported.
     */
    private final String gplusAppID;

    /**
     * The base class receives the application context, while the activity itself is kept only
     * through the weak reference.
     */
    public NPGoogleGame(Activity activity) {
        super(activity.getApplicationContext());
        this.activityWeakReference = new WeakReference<>(activity);

        this.onActivityResultManager = NPActivityResultManager.getInstance();

        localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        // Runs before the app id is read, so the SDK is initialized and the silent check starts
        // even when no app id is configured.
        initializeGooglePlayGames();

        gplusAppID = NXPApplicationConfigManager.getInstance().getGoogleGameAppId();
        String message = "NPGoogleGame(), gplusAppID:" + gplusAppID;
        ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, message);
    }
    /**
     * Initializes the SDK, then asks whether the player is already authenticated; only if so does
     * it fetch the current player and cache the id and name. Nothing is reported to any listener,
     * and if either step fails the cache stays empty and the plugin reads as not connected.
     */
    private void initializeGooglePlayGames(){
        PlayGamesSdk.initialize(activityWeakReference.get().getApplicationContext());
        PlayGames.getGamesSignInClient(activityWeakReference.get()).isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthenticationResult> task) {
                // The success test comes first because getResult() throws on a failed task;
                // short-circuiting skips it in that case.
                boolean isAuthenticated = (task.isSuccessful() &&
                        task.getResult().isAuthenticated());
                if(isAuthenticated){
                    PlayGames.getPlayersClient(activityWeakReference.get()).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                        @Override
                        public void onComplete(@NonNull Task<Player> task) {
                            // getResult() throws when the player request failed; the catch only
                            // logs, leaving the previous cached values as they were.
                            try {
                                gcidOnTask = task.getResult().getPlayerId();
                                nameOnTask = task.getResult().getDisplayName();
                            } catch (Exception e){
                                ToyLog.e("GooglePlayGames Exception: " + e.getMessage());
                            }
                        }
                    });


                }
            }
        });
    }

    private boolean hasGplusAppID() {
        return NXStringUtil.isNotBlank(gplusAppID);
    }

    /**
     * Signs the player in interactively unless a player id is already cached. The activity
     * argument is not used; the SDK calls go through the activity held since construction. The
     * listener receives the id under KEY_ID and the name under KEY_PERSON_NAME on success.
     */
    @Override
    public void login(@NonNull final Activity activity, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }
        // Cached id present: answer immediately from the cache without contacting the SDK, with
        // detail text "success".
        if(isConnected()){

            if (listener != null){
                ToyLog.d("googleGame isConnected : "+isConnected());
                Bundle data = new Bundle();
                data.putString("KEY_PERSON_NAME", getName());
                data.putString("KEY_ID", getGcId());

                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", data);
            }
        } else{
            // Interactive sign-in; on success the current player is fetched a second time to
            // refresh the cache before replying.
            PlayGames.getGamesSignInClient(activityWeakReference.get()).signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthenticationResult> task) {
                    boolean isAuthenticated = (task.isSuccessful() &&
                            task.getResult().isAuthenticated());
                    if(isAuthenticated){
                        PlayGames.getPlayersClient(activityWeakReference.get()).getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                            @Override
                            public void onComplete(@NonNull Task<Player> task) {
                                // A failed player fetch after a successful sign-in is reported
                                // with the sign-in-failed code and the task's exception message,
                                // and the cache is left unchanged.
                                if (!task.isSuccessful()) {
                                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), task.getException(), listener);
                                    return;
                                }
                                // Cache is written before the listener is called, so isConnected()
                                // is already true inside the callback.
                                gcidOnTask = task.getResult().getPlayerId();
                                nameOnTask = task.getResult().getDisplayName();

                                Bundle data = new Bundle();
                                data.putString("KEY_ID", gcidOnTask);
                                data.putString("KEY_PERSON_NAME", nameOnTask);

                                if (listener != null) {
                                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
                                }

                            }
                        });
                    } else {
                        // Covers both a failed sign-in task and a completed one that is not
                        // authenticated; the exception, if any, is not passed on and the detail
                        // text is empty.
                        if(listener != null){
                            listener.onResult(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), "", null);
                        }
                    }
                }
            });
        }
    }



    /**
     * Reports code 90200 with a localized "not supported since v2" message and changes no state;
     * the cached id survives, so isConnected() stays true after this call.
     */
    @Override
    @Deprecated
    public void logout(Context context, final NPAuthListener listener) {
        // 구글 플레이 게임즈 서비스 V2가 출시됨에 따라 더 이상 지원되지 않습니다.
        if (listener != null) {
            listener.onResult(90200, localeManager.getString(R.string.npres_not_supported_since_gpg_v2), null);
        }

    }

    /**
     * Same behaviour as logout: reports 90200 to a non-null listener and leaves the cache
     * untouched.
     */
    @Deprecated
    public void disconnect(final NPAuthListener listener) {
        // 구글 플레이 게임즈 서비스 V2가 출시됨에 따라 더 이상 지원되지 않습니다.
        if (listener != null) {
            listener.onResult(90200, localeManager.getString(R.string.npres_not_supported_since_gpg_v2), null);
        }
    }

    /**
     * Returns "" rather than null when no id is cached, so callers can use the result without a
     * null check.
     */
    public String getGcId() {
        if (isConnected()) {
            return gcidOnTask;
        } else {
            return "";
        }
    }

    /**
     * Gated on the cached id, not on the name, so the name is returned only while an id is cached
     * and "" otherwise.
     */
    public String getName() {
        if (isConnected()) {
            return nameOnTask;
        } else {
            return "";
        }
    }

    /**
     * After the three guard checks, it fetches the current player but takes id and name from the
     * cache; only the icon URI comes from the fresh result. The listener receives KEY_ID,
     * KEY_PERSON_NAME and KEY_PICTURE_URL.
     */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activityWeakReference.get())) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GET_USERINFO_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        // Registering the listener with the activity ties it to that activity's lifecycle in the
        // Tasks API, so it is removed when the activity stops and no reply is delivered after
        // that.
        PlayGames.getPlayersClient(activityWeakReference.get()).getCurrentPlayer().addOnCompleteListener(activityWeakReference.get(), new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if(task.isSuccessful()){
                    Player currentPlayer = task.getResult();

                    Bundle data = new Bundle();

                    // Because isConnected() passed above, getGcId() is expected to return the
                    // cached id here; the blank check still guards against it being cleared
                    // between the check and the callback.
                    data.putString("KEY_ID", NXStringUtil.isNullOrBlank(getGcId()) ? "" : getGcId());
                    data.putString("KEY_PERSON_NAME", getName());
                    // Players without an icon yield an empty string instead of a null entry in the
                    // bundle.
                    data.putString("KEY_PICTURE_URL", currentPlayer.getIconImageUri() == null ? "" : currentPlayer.getIconImageUri().toString());
                    if (listener != null) {
                        listener.onResult(SUCCESS, "", data);
                    }

                    ToyLog.d("getUserInfo : " + data.getString("KEY_ID"));
                } else {
                    // A failed player request is reported as a remote exception with the exception
                    // message as detail.
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                    return;
                }
            }
        });
    }

    /**
     * Friends lists are not offered in Play Games v2; a non-null listener gets 90200 with the flag
     * false and no data.
     */
    @Override
    public void getFriends(Context context, boolean isNewApi, final NPAuthFriendsListener listener) {
        // 구글플레이게임즈 서비스 V2가 출시됨에 따라, 더 이상 지원되지 않는 기능입니다.
        if (listener != null) {
            listener.onResult(90200, "Google play game service is not supported.", false, null);
        }
    }

    /**
     * Returns a fixed token string under KEY_ACCESSTOKEN together with the service name, without
     * checking configuration or connection. The listener is called without a null check, so
     * callers must pass a non-null listener.
     */
    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        Bundle data = new Bundle();
        data.putString("KEY_SNS_NAME", SERVICE_NAME);
        data.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
        listener.onResult(SUCCESS, "", data);
    }

    /**
     * Reports SUCCESS or GOOGLE_NOT_CONNECTED from the cached state only; no SDK call is made and
     * nothing happens for a null listener.
     */
    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            if (isConnected()) {
                listener.onResult(SUCCESS, "", null);
            } else {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
        }
    }

    /**
     * Derived solely from the cached player id; sign-in state inside the SDK is not queried here.
     */
    @Override
    public boolean isConnected() {
        return !NXStringUtil.isNullOrBlank(gcidOnTask);
    }

    /**
     * The provider code comes from the game-center login type value, which is how this plugin
     * identifies itself to the login layer.
     */
    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeGameCenter.getValue();
    }

    /**
     * Fire-and-forget unlock: each failed precondition returns with no callback, and the SDK task
     * returned by unlock() is not observed, so callers get no confirmation.
     */
    public void unlockAchievement(@NonNull final Activity activity, final String achievementID) {
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            // 알림 불필요
            return;
        }

        if (!isConnected()) {
            // 알림 불필요
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            // 알림 불필요
            return;
        }
        // The activity passed in, not the stored one, is used to obtain the achievements client.
        PlayGames.getAchievementsClient(activity).unlock(achievementID);
    }

    /**
     * Unlock that waits for the server and reports the result; each guard failure reports its own
     * code, with the activity check using the unlock-specific failure code.
     */
    public void unlockAchievementImmediate(@NonNull final Activity activity, final String achievementID, final NPAuthListener listener) {
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        // The listener is bound to the caller's activity, so it is dropped if that activity stops
        // before the task completes.
        PlayGames.getAchievementsClient(activity).unlockImmediate(
                        achievementID).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (listener != null) {
                                listener.onResult(SUCCESS, "", null);
                            }
                        } else {
                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                        }
                    }
                });
    }

    /**
     * Fire-and-forget increment: guard failures return silently and the SDK task is not observed.
     * The increment value is passed through unchanged.
     */
    public void incrementAchievement(@NonNull final Activity activity, final String achievementID, final int increment) {
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            // 알림 불필요
            return;
        }

        if (!isConnected()) {
            // 알림 불필요
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            // 알림 불필요
            return;
        }

        PlayGames.getAchievementsClient(activity).increment(achievementID, increment);

    }

    /**
     * Waits for the increment to reach the server. The task's Boolean result, which tells whether
     * the increment unlocked the achievement, is ignored; success is reported as SUCCESS with no
     * data.
     */
    public void incrementAchievementImmediate(@NonNull final Activity activity, final String achievementID, final int increment, final NPAuthListener listener) {
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        // Failures map to the increment-specific code through onExecutionError, which carries the
        // exception message as the detail text.
        PlayGames.getAchievementsClient(activity).incrementImmediate(achievementID, increment).addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    if (listener != null) {
                        listener.onResult(SUCCESS, "", null);
                    }
                } else {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                }
            }
        });
    }

    /**
     * Fire-and-forget set-steps call with the same silent guards as the other plain variants.
     */
    public void setStepsAchievement(@NonNull final Activity activity, final String achievementID, final int steps) {
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            // 알림 불필요
            return;
        }

        if (!isConnected()) {
            // 알림 불필요
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            // 알림 불필요
            return;
        }

        PlayGames.getAchievementsClient(activity).setSteps(achievementID, steps);
    }

    /**
     * Waits for the steps to be set on the server and reports only success or failure; the Boolean
     * result of the task is not forwarded.
     */
    public void setStepsAchievementImmediate(@NonNull final Activity activity, final String achievementID, final int steps, final NPAuthListener listener) {
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        PlayGames.getAchievementsClient(activity).setStepsImmediate(achievementID, steps).addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if (task.isSuccessful()) {
                    if (listener != null) {
                        listener.onResult(SUCCESS, "", null);
                    }
                } else {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                }
            }
        });

    }

    /**
     * Loads all achievements, from the cache or from the server when forceReload is true, and
     * returns them as JSON under KEY_ACH_LIST.
     */
    public void loadAchievementData(@NonNull final Activity activity, final boolean forceReload, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }
        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).load(forceReload).addOnCompleteListener(activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<AchievementBuffer>> task) {
                if(task.isSuccessful()) {
                    // AnnotatedData.get() can be null; that case yields an empty list and still
                    // reports SUCCESS.
                    AchievementBuffer buffer = task.getResult().get();

                    NPGPlusAchievementResult result = new NPGPlusAchievementResult();
                    ArrayList<NPGoogleGameAchievement> achList = new ArrayList<>();
                    if (buffer != null) {
                        // Each achievement is copied into a plain object because the buffer's
                        // entries are only valid while the buffer is open.
                        for (Achievement achievement : buffer) {
                            NPGoogleGameAchievement achievementItem = new NPGoogleGameAchievement();

                            achievementItem.achievementID = achievement.getAchievementId();
                            achievementItem.name = achievement.getName();
                            achievementItem.type = achievement.getType();
                            achievementItem.state = achievement.getState();
                            // Step counts are only meaningful for incremental achievements, so for
                            // standard ones those two fields are left unset. Example: a buffer
                            // holding one standard and one incremental achievement yields two list
                            // entries, and only the second carries currentSteps and totalSteps.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                achievementItem.currentSteps = achievement.getCurrentSteps();
                                achievementItem.totalSteps = achievement.getTotalSteps();
                            }

                            achList.add(achievementItem);
                        }
                        // Closing releases the buffer's data; it has to happen after the loop,
                        // since the copied items are all that remain afterwards.
                        buffer.close();
                    }

                    result.achievements = achList;

                    String achResultJson = NXJsonUtil.toJsonString(result);
                    ToyLog.d("achResultJson : " + achResultJson);
                    Bundle data = new Bundle();
                    data.putString("KEY_ACH_LIST", achResultJson);

                    if (listener != null) {
                        listener.onResult(SUCCESS, "", data);
                    }
                } else {
                    ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), task.getException(), listener);
                }
            }
        });
    }

    /**
     * Opens the achievements screen. The intent is obtained asynchronously, a result callback is
     * registered under REQUEST_ACHIEVEMENTS, and only then is the screen started, so the callback
     * is already in place when the screen returns.
     */
    public void showAchievement(@NonNull final Activity activity, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ACHIEVEMENT_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
            @Override
            public void onComplete(@NonNull Task<Intent> task) {
                if(task.isSuccessful()){
                    Intent intent = task.getResult();
                    onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, (requestCode, resultCode, data) -> {
                        // Codes below the first Play Games error code count as success. Example:
                        // closing the screen normally returns RESULT_CANCELED (0), which is below
                        // 10001, so the listener receives SUCCESS.
                        if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {

                            // For the reconnect-required code, logout is called with no listener
                            // before the code is mapped and reported.
                            if (resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                                logout(activity, null);
                            }

                            if (listener != null) {
                                NXToyResult result = resultOnActivityResultCallback(resultCode);
                                listener.onResult(result.errorCode, result.errorDetail, null);
                            }

                        } else {
                            if (listener != null) {
                                listener.onResult(SUCCESS, "", null);
                            }
                        }
                    });
                    // The same request code as the registration above, so the returned result
                    // reaches that callback.
                    activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                } else {
                    // Failure to obtain the screen intent is reported as a remote exception, and
                    // no screen is started.
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                }
            }
        });

    }

    /**
     * Fire-and-forget score submission; guard failures and SDK failures are both invisible to the
     * caller.
     */
    public void submitScore(@NonNull Activity activity, String leaderBoardID, long score) {
        ToyLog.d("leaderBoardID " + leaderBoardID + " " + score);

        if (!hasGplusAppID()) {
            // 알림 불필요
            return;
        }

        if (!isConnected()) {
            // 알림 불필요
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            // 알림 불필요
            return;
        }

        PlayGames.getLeaderboardsClient(activity).submitScore(leaderBoardID, score);
    }


    /**
     * Submits and waits for the server; the returned ScoreSubmissionData is discarded and only
     * success or failure reaches the listener.
     */
    public void submitScoreImmediate(@NonNull Activity activity, String leaderBoardID, long score, final NPAuthListener listener) {
        ToyLog.d("leaderBoardID : " + leaderBoardID + " " + score);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(leaderBoardID, score).addOnCompleteListener(activity, new OnCompleteListener<ScoreSubmissionData>() {
            @Override
            public void onComplete(@NonNull Task<ScoreSubmissionData> task) {
                if (task.isSuccessful()) {
                    if (listener != null) {
                        listener.onResult(SUCCESS, "", null);
                    }
                } else {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                }
            }
        });
    }

    /**
     * A non-blank leaderboard id opens that single board; a null or blank id opens the list of all
     * boards. The activity-invalid error code also follows that choice.
     */
    public void showLeaderBoard(@NonNull final Activity activity, String leaderBoardID, final NPAuthListener listener) {
        ToyLog.d("leaderBoardID : " + leaderBoardID);
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                if (!NXStringUtil.isNullOrBlank(leaderBoardID)) {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                } else {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                }
            }
            return;
        }
        // Registered before either intent request is made, so it stays registered even when
        // obtaining the intent fails and no screen is started.
        onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, (requestCode, resultCode, data) -> {
            // Same mapping as in showAchievement: 10001 and above are errors, and anything lower,
            // such as a normal close, is reported as SUCCESS.
            if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                if (resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                    logout(activity, null);
                }
                if (listener != null) {
                    NXToyResult result = resultOnActivityResultCallback(resultCode);
                    listener.onResult(result.errorCode, result.errorDetail, null);
                }

            } else {
                if (listener != null) {
                    listener.onResult(SUCCESS, "", null);
                }
            }
        });

        // Only this blank check picks the path; the id itself is not validated before it is handed
        // to the SDK.
        if (!NXStringUtil.isNullOrBlank(leaderBoardID)) {
            PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderBoardID).addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    if(task.isSuccessful()){
                        activity.startActivityForResult(task.getResult(), REQUEST_LEADERBOARD);
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                    }
                }
            });

        } else {
            PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent().addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(@NonNull Task<Intent> task) {
                    if(task.isSuccessful()) {
                        activity.startActivityForResult(task.getResult(), REQUEST_LEADERBOARD);
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                    }
                }
            });
        }
    }

    /**
     * Passing "" selects the all-leaderboards branch of showLeaderBoard, including its all-boards
     * error code.
     */
    public void showAllLeaderBoard(@NonNull Activity activity, NPAuthListener listener) {
        showLeaderBoard(activity, "", listener);
    }

    /**
     * Loads the signed-in player's score on one leaderboard. timeSpan and leaderBoardColection are
     * handed to the SDK unchanged, so they must be values the Play Games leaderboard API accepts.
     * The result is JSON under KEY_PLAYER_SCORE.
     */
    public void loadCurrentPlayerLeaderboardScore(@NonNull Activity activity,
                                                  String leaderBoardID, int timeSpan,
                                                  int leaderBoardColection, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }
        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(leaderBoardID, timeSpan, leaderBoardColection).addOnCompleteListener(activity, new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                if (task.isSuccessful()) {
                    NPGPlusLeaderboardScoreResult scoreResult = new NPGPlusLeaderboardScoreResult();

                    // A null score means the player has no entry for that board and span; it is
                    // not treated as an error.
                    LeaderboardScore score = task.getResult().get();
                    if (score != null) {
                        ToyLog.d("current score : " + score);
                        NPGoogleGameLeaderboardScore scoreItem = new NPGoogleGameLeaderboardScore();

                        scoreItem.displayRank = score.getDisplayRank();
                        scoreItem.displayScore = score.getDisplayScore();
                        scoreItem.rank = score.getRank();
                        scoreItem.rawScore = score.getRawScore();
                        scoreItem.scoreHolderDisplayName = score.getScoreHolderDisplayName();
                        scoreItem.scoreTag = score.getScoreTag();
                        scoreItem.timestampMillis = score.getTimestampMillis();
                        Player scoreHolder = score.getScoreHolder();
                        if (scoreHolder != null) {
                            // Image URLs are filled only when the SDK provides them, otherwise
                            // those fields stay unset in the JSON.
                            if (scoreHolder.getHiResImageUri() != null)
                                scoreItem.scoreHolderHiResImageUrl = scoreHolder.getHiResImageUri().toString();
                            if (scoreHolder.getIconImageUri() != null)
                                scoreItem.scoreHolderIconImageUrl = scoreHolder.getIconImageUri().toString();
                        }

                        scoreResult.score = scoreItem;

                        String scoreResultJson = NXJsonUtil.toJsonString(scoreResult);
                        ToyLog.d("scoreResultJson : " + scoreResultJson);

                        Bundle data = new Bundle();
                        data.putString("KEY_PLAYER_SCORE", scoreResultJson);

                        if (listener != null) {
                            listener.onResult(SUCCESS, "", data);
                        }
                    } else {
                        // No score is reported as SUCCESS with an empty KEY_PLAYER_SCORE, so
                        // callers must handle an empty string rather than an error code.
                        ToyLog.d("current score null");
                        Bundle data = new Bundle();
                        data.putString("KEY_PLAYER_SCORE", "");

                        if (listener != null) {
                            listener.onResult(SUCCESS, "", data);
                        }
                    }
                } else {
                    ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                    onExecutionError(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), task.getException(), listener);
                }
            }
        });
    }


    /**
     * Loads aggregate player statistics using the activity stored at construction rather than one
     * passed in; forceReload is handed straight to the SDK.
     */
    public void getPlayerStats(boolean forceReload, final NPAuthListener listener) {
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, "Google play game service is not supported.", null);
            }
            return;
        }

        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activityWeakReference.get())) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }
        PlayGames.getPlayerStatsClient(activityWeakReference.get()).loadPlayerStats(forceReload).addOnCompleteListener(activityWeakReference.get(), new OnCompleteListener<AnnotatedData<PlayerStats>>() {
            @Override
            public void onComplete(@NonNull Task<AnnotatedData<PlayerStats>> task) {
                if(task.isSuccessful()){
                    PlayerStats playerStats = task.getResult().get();
                    // Unlike a missing leaderboard score, missing stats are reported as an error,
                    // GOOGLE_PLAYER_STATS_NULL, with no data.
                    if (playerStats != null) {
                        ToyLog.d("player stats is not null");
                        NPGooglePlayerStats playerStatsItem = new NPGooglePlayerStats();

                        playerStatsItem.averageSessionLength = playerStats.getAverageSessionLength();
                        playerStatsItem.daysSinceLastPlayed = playerStats.getDaysSinceLastPlayed();
                        playerStatsItem.numberOfPurchases = playerStats.getNumberOfPurchases();
                        playerStatsItem.numberOfSessions = playerStats.getNumberOfSessions();
                        playerStatsItem.sessionPercentile = playerStats.getSessionPercentile();
                        playerStatsItem.spendPercentile = playerStats.getSpendPercentile();

                        String playerStatsResultJson = NXJsonUtil.toJsonString(playerStatsItem);
                        ToyLog.d("playerStatsResultJson : " + playerStatsResultJson);

                        Bundle data = new Bundle();
                        data.putString("KEY_PLAYER_STATS", playerStatsResultJson);
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", data);
                        }
                    } else {
                        ToyLog.d("player stats is null");
                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_NULL.getCode(), STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                        }
                    }
                } else {
                    onExecutionError(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), task.getException(), listener);
                }
            }
        });
    }

    /**
     * Shared failure path for SDK tasks: forwards the given status with the exception message as
     * detail, using "" when the exception or its message is null. The stack trace is logged only
     * when a message exists.
     */
    private void onExecutionError(int status, Exception e, NPAuthListener listener) {

        String errorReason = "";
        if (e != null && e.getMessage() != null) {
            errorReason = e.getMessage();
            ToyLog.e("on Execution Error : " + errorReason + ", stackTrace : " + Arrays.toString(e.getStackTrace()));
        }
        if (listener != null) {
            listener.onResult(status, errorReason, null);
        }

    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Activity Result Code 운영 이슈 코드
     */
    private NXToyResult resultOnActivityResultCallback(int resultCode) {

        // Turns a screen result code into an error code and an English detail string. Callers use
        // it only for codes of 10001 and above. Unlisted codes fall to the default branch: for
        // example, 10005 yields error 90202 with "unknown error. google error code:10005".
        NXToyResult result = new NXToyResult();
        String errorDetail;
        int errorCode;
        switch (resultCode) {
            case CODE_GOOGLEGAME_RECONNECT_REQUIRED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                errorDetail = "The GoogleSignInClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                break;

            case CODE_GOOGLEGAME_SIGN_IN_FAILED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                errorDetail = "The attempt to sign in to the Games service failed.";
                break;

            case CODE_GOOGLEGAME_LICENSE_FAILED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                errorDetail = "the game is not licensed to the user.";
                break;

            case CODE_GOOGLEGAME_APP_MISCONFIGURED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                errorDetail = "the game is not properly configured to access the Games service.";
                break;

            case CODE_GOOGLEGAME_NETWORK_FAILURE:
                errorCode = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                errorDetail = "the server request resulted in a network error.";
                break;

            default:
                // unknown
                errorCode = 90202;
                errorDetail = "unknown error. google error code:" + resultCode;
                break;
        }
        result.errorCode = errorCode;
        result.errorDetail = errorDetail;
        return result;
    }

    /**
     * Wrapper serialized by NXJsonUtil so that the achievement list reaches the listener inside a
     * single JSON object.
     */
    public class NPGPlusAchievementResult {
        public List<NPGoogleGameAchievement> achievements;
    }

    /**
     * Wrapper that holds the single score object serialized into KEY_PLAYER_SCORE.
     */
    public static class NPGPlusLeaderboardScoreResult {
        public NPGoogleGameLeaderboardScore score;
    }

}
