/*
 * Bridges the app to the NPAnalytics logging service through one lazily created NXLog instance. A
 * static initializer registers two hooks. An application-created callback fetches device
 * identifiers, initializes the instance and logs the process ON_CREATE. A process lifecycle
 * observer logs ON_START and ON_STOP. A successful initialize subscribes to game identifier,
 * session and WAF error notifications, and each notification becomes a typed log or a user info
 * update. The public send and set methods check the shared isInitialized flag first and report
 * success or failure to an optional listener through enqueueResult.
 */
package kr.co.callalin.npaccount.stats;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPDeviceListener;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXPDeviceUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXWAFErrorObserver;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.core.utils.NXPNXLogDelegate;
import com.callalin.platform.games.GameIdentifiers;
import com.callalin.platform.games.GameIdentifiersObserver;
import com.callalin.platform.games.Games;
import com.callalin.platform.ui.base.NUINXLogDelegate;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.npaccount.listener.NPAnalyticsListener;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.npaccount.stats.analytics.NPAGameClientInfo;
import kr.co.callalin.npaccount.stats.analytics.NPAUserInfo;
import kr.co.callalin.npaccount.stats.analytics.NPAnalytics;
import kr.co.callalin.npaccount.stats.analytics.feature.logfilter.NPALogFieldFilterType;
import kr.co.callalin.npaccount.stats.analytics.log.INPALog;
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;

/**
 * Also serves as the NXPNXLogDelegate handed to NUINXLogDelegate, so the two-argument sendNXLog
 * below is its delegate entry point.
 */
public class NXLog implements NXPNXLogDelegate {
    private final long LOG_SENDER_PERIOD = 1;
    /**
     * Paired with the literal 1 in restartLogSenderIfNeeded, so a restart asks NPAnalytics for a
     * one-second sender period.
     */
    private final TimeUnit LOG_SENDER_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * Log type names passed to sendNXLog by the WAF observer, sendNXCommandInfo and
     * reportProcessLifecycleLog respectively.
     */
    private static final String KEY_TYPE_TOY_WAF = "TOY_WAF";
    private static final String KEY_TYPE_TOY_NX_COMMAND_INFO = "TOY_NXCommandInfo";
    private static final String KEY_TYPE_MOBILE_APPLICATION_FLOW = "Mobile_ApplicationFlow";

    /**
     * Body keys of the command info log built in sendNXCommandInfo; the last two keys belong to
     * the application flow log.
     */
    private static final String KEY_REASON = "reason";
    private static final String KEY_GAME_ID = "gid";
    private static final String KEY_GAME_SERVER_ID = "gsid";
    private static final String KEY_GAME_USER_ID = "guid";
    private static final String KEY_GAME_CHARACTER_ID = "gcid";
    private static final String KEY_WORLD_ID = "world_id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_PROCESS_LIFECYCLE_EVENT = "applicationflowtype";
    private static final String KEY_OS_TYPE = "ostype";

    /**
     * A single user info object is mutated in place by setUserInfo and clearUserInfo and handed to
     * NPAnalytics again after each change.
     */
    private final NPAUserInfo userInfo = new NPAUserInfo();

    /**
     * Becomes true only at the end of a successful initialize, and nothing here sets it back; most
     * public methods refuse to work while it is false.
     */
    private boolean isInitialized = false;

    /**
     * getAndSet(true) lets exactly one caller perform the restart; it is set back to false when
     * the restart fails, so a later call can retry.
     */
    private final AtomicBoolean restartedLogSender = new AtomicBoolean(false);
    /**
     * Latched by restartLogSender() and never cleared, so the request survives until
     * initialization allows it to be carried out.
     */
    private boolean needToRestartLogSender = false;

    /**
     * Last session user id seen by the session observer, used to detect a change of user; null
     * while there is no session.
     */
    private String lastToyUserId = null;

    /**
     * The order matters: initialize must run before the ON_CREATE report, because sendNXLog drops
     * every log while isInitialized is false.
     */
    private static void onApplicationCreated(Application application) {
        ToyLog.dd("NXLog.onApplicationCreated, application:" + application);

        Context context = application.getApplicationContext();

        // 광고ID를 캐쉬와 함께 가져온다.
        NXAdsUtil.getAdvertisingIdAfterCaching(context, null);

        // The app set id result is only written to the debug log here; nothing else in this class
        // reads it.
        NXPDeviceUtil.processGetAppSetId(context, new NXPDeviceListener() {// AppSetId로 처리
            @Override
            public void onSuccessGetAppSetId(int scope, String id) {
                ToyLog.dd("onSuccessGetAppSetId() Scope[" + scope + "], ID[" + id + "]");
            }

            @Override
            public void onFailureGetAppSetId(int errorCode, String errorMessage) {
                ToyLog.e("onFailureGetAppSetId() : code[" + errorCode + "], message[" + errorMessage + "]");
            }
        });

        // The first getInstance call creates the singleton through the Singleton holder class.
        NXLog instance = NXLog.getInstance();
        // NXLog 초기화
        instance.initialize(application);

        // 프로세스 수명주기의 ON_CREATE 로그 전송
        instance.reportProcessLifecycleLog(Lifecycle.Event.ON_CREATE);

        // Registered after initialization, so delegate calls from the UI module reach an instance
        // that is already set up, or that has logged its init failure.
        NUINXLogDelegate.Companion.setNxLogDelegate(instance);
    }

    /**
     * Reports only ON_START and ON_STOP, because ON_CREATE is sent from onApplicationCreated. An
     * event that arrives before initialization is dropped, since sendNXLog has no listener to
     * tell.
     */
    private final static LifecycleEventObserver processLifecycleObserver = (lifecycleOwner, event) -> {
        switch (event) {
            case ON_START:
            case ON_STOP:
                NXLog.getInstance().reportProcessLifecycleLog(event);
                break;
            default:
                break;
        }
    };

    static {
        // Runs once, when the class is first loaded; the real setup is deferred until the
        // application-created callback fires.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(application -> NXLog.onApplicationCreated(application));

        // ProcessLifecycleOwner를 통해서, 프로세스 수명주기 감지
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);
    }

    // 서버에서 응답 받은 WAF 에러 코드를 NXLog에 전송한다.
    private final NXWAFErrorObserver wafErrorObserver = new NXWAFErrorObserver() {
        @Override
        public void onWafError(int errorCode) {
            // The body is a single entry, for example error 403 gives "waferrorcode" mapped to the
            // string "403"; sendNXLog later parses this JSON back into a Map.
            Map<String, String> result = new HashMap<>();
            result.put("waferrorcode", Integer.toString(errorCode));

            String logData = NXJsonUtil.toPrettyPrintingJsonString(result);
            sendNXLog(KEY_TYPE_TOY_WAF, logData);
            ToyLog.dd("sendNXLog with type : " + KEY_TYPE_TOY_WAF + ", logData : " + logData);
        }
    };


    // Toy에서 GameIdentifier 이 Update되면, TOY 세션의 유저아이디를 같이 전송한다.
    private final GameIdentifiersObserver gameIdentifiersObserver = gameIdentifiers -> {
        // Pairs the new game identifiers with the user id of the session current at that moment;
        // the observer is only registered by a successful initialize.
        NXToySession session = NXToySessionManager.getInstance().getSession();
        NXLog.getInstance().sendNXCommandInfo(session.getUserId(), gameIdentifiers);
    };

    // 유저의 세션이 갱신되면, 해당 유저의 최신 세션 객체의 업데이트된 유저 정보를 전송한다.
    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        @Override
        public void onChange(@Nullable NXToySession session) {
            updateUserInfo(session);
        }

        @Override
        public void onUpdate(@NonNull NXToySession session) {
            updateUserInfo(session);
        }

        // Worked cases: last "100" and new "200" clears the old info, stores "200", sets the new
        // info and sends command info. The same id only refreshes the user info. The first user
        // after a null last id is a change without a clear. A null session clears the info and
        // still sends command info, with an empty guid.
        private void updateUserInfo(@Nullable NXToySession session) {
            boolean userIdChanged = true;
            if (session != null) {
                // The ids are compared after getOrEmpty on both sides, so the equality check never
                // runs on a null receiver.
                userIdChanged = !NXStringUtil.getOrEmpty(session.getUserId()).equals(NXStringUtil.getOrEmpty(lastToyUserId));
                if (userIdChanged && NXStringUtil.isNotEmpty(lastToyUserId)) {
                    clearUserInfo();
                }
                if (userIdChanged) {
                    lastToyUserId = session.getUserId();
                }
                // Runs on every non-null session callback, so token or type updates reach
                // NPAnalytics even when the user id is unchanged.
                setUserInfo();
            } else {
                lastToyUserId = null;
                clearUserInfo();
            }

            if (userIdChanged) {
                sendNXCommandInfo(lastToyUserId, Games.getInstance());
            }
        }
    };


    public NXLog() {
    }

    /**
     * Filters are preset before the config check, so they are applied even when initialization
     * then fails. Success needs a non-null application, both service IDs non-null, and an
     * analytics ID other than "NotUsed". Only then is NPAnalytics initialized and the observers
     * registered.
     */
    public void initialize(Application application) {
        NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();

        applyPresetFilterType();

        String analyticsServiceID = applicationConfigManager.getAnalyticsServiceID();
        String toyServiceID = applicationConfigManager.getServiceId();

        // Resets the numeric ids before any session data is applied; setUserInfo fills them later.
        userInfo.npsn = 0L;
        userInfo.nexonSn = 0L;

        if (application != null &&
                !NXStringUtil.isNull(analyticsServiceID) &&
                !NXStringUtil.isNull(toyServiceID) &&
                !analyticsServiceID.equals("NotUsed")) {

            NPAGameClientInfo gameClientInfo = new NPAGameClientInfo();
            gameClientInfo.serviceId = analyticsServiceID;

            NXToyCommonPreferenceController preferenceController = NXToyCommonPreferenceController.getInstance();
            // The mid is an empty string when no preferences are available; otherwise it is the
            // stored UUID.
            gameClientInfo.mid = preferenceController.getPreference() == null ? "" : preferenceController.getUUID();
            String regionDomain = applicationConfigManager.getAnalyticsRegionHost();
            // The region host is applied only when it is non-empty and not the "NotUsed" value;
            // otherwise NPAnalytics keeps its own default.
            if (NXStringUtil.isNotEmpty(regionDomain) && !regionDomain.equals("NotUsed")) {
                gameClientInfo.regionDomain = regionDomain;
            }
            gameClientInfo.appLocale = preferenceController.getLocale();
            gameClientInfo.toyVersion = "1.6.2";

            // NPAnalytics is initialized before the observers are added, so their callbacks never
            // reach an uninitialized analytics instance.
            NPAnalytics.getInstance().initialize(application, gameClientInfo);

            Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiersObserver);
            NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);
            NXToyRequestPostman.getInstance().addWafErrorObserver(wafErrorObserver);

            ToyLog.d("NXLog : initialized with Toy service ID : " + toyServiceID
                    + ", analyticsServiceId :" + analyticsServiceID
                    + ", nxlog version : 3.2.4.0"
            );

            // A null last id makes the next session callback count as a user change, which
            // triggers a command info log.
            lastToyUserId = null;
            isInitialized = true;
        } else {
            ToyLog.d("NXLog : context or analyticsServiceId or toyServiceID is null, NXlog init fail.");
        }
    }

    /**
     * Maps ON_CREATE, ON_START and ON_STOP to "onCreate", "onResume" and "onPause"; for example
     * ON_STOP yields applicationflowtype "onPause" with ostype "A". Any other event would send
     * only the ostype entry.
     */
    private void reportProcessLifecycleLog(Lifecycle.Event processLifecycleEvent) {
        Map<String, String> result = new HashMap<>();
        switch (processLifecycleEvent) {
            case ON_CREATE:
                result.put(KEY_PROCESS_LIFECYCLE_EVENT, "onCreate");
                break;
            case ON_START:
                result.put(KEY_PROCESS_LIFECYCLE_EVENT, "onResume");
                break;
            case ON_STOP:
                result.put(KEY_PROCESS_LIFECYCLE_EVENT, "onPause");
                break;
        }
        result.put(KEY_OS_TYPE, "A");

        String logData = NXJsonUtil.toJsonString(result);
        sendNXLog(KEY_TYPE_MOBILE_APPLICATION_FLOW, logData);
    }

    /**
     * Builds the command info body. The reason is always empty, gid comes from the configured
     * service id, and each nullable identifier and the user id pass through getOrEmpty. The result
     * is pretty-printed JSON handed to sendNXLog.
     */
    private void sendNXCommandInfo(@Nullable String userId, @NonNull GameIdentifiers gameIdentifiers) {
        Map<String, String> result = new HashMap<>();

        // Reason
        result.put(KEY_REASON, "");

        // GameService ID
        String gameServiceID = NXPApplicationConfigManager.getInstance().getServiceId();
        result.put(KEY_GAME_ID, gameServiceID);

        // NX Server ID
        String nxCmdServerID = NXStringUtil.getOrEmpty(gameIdentifiers.getNXCMDServerID());
        result.put(KEY_GAME_SERVER_ID, nxCmdServerID);

        // User ID
        result.put(KEY_GAME_USER_ID, NXStringUtil.getOrEmpty(userId));

        // Character ID
        String characterID = NXStringUtil.getOrEmpty(gameIdentifiers.getCharacterID());
        result.put(KEY_GAME_CHARACTER_ID, characterID);

        // World ID
        String worldID = NXStringUtil.getOrEmpty(gameIdentifiers.getWorldID());
        result.put(KEY_WORLD_ID, worldID);

        // Channel ID
        String channelID = NXStringUtil.getOrEmpty(gameIdentifiers.getChannelID());
        result.put(KEY_CHANNEL_ID, channelID);

        String logData = NXJsonUtil.toPrettyPrintingJsonString(result);
        ToyLog.dd("TOY_NXCommandInfo : " + logData);

        sendNXLog(KEY_TYPE_TOY_NX_COMMAND_INFO, logData);
    }

    /**
     * The same NPAnalytics call is made in both branches; a null custom payload is passed as null,
     * and anything else is first written to the debug log.
     */
    public void sendFunnel(String funnelID, String customData, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        // Carries out a restart that was requested earlier, at most once, before this log is
        // queued.
        restartLogSenderIfNeeded(false);

        if (NXStringUtil.isNull(customData)) {
            NPAnalytics.getInstance().enqueueFunnelLog(funnelID, null, result -> enqueueResult(result, listener));
        } else {
            ToyLog.dd("NXLog : enqueueLog " + customData);
            NPAnalytics.getInstance().enqueueFunnelLog(funnelID, customData, result -> enqueueResult(result, listener));
        }
    }

    /**
     * The anonymous INPALog keeps the raw JSON and parses it only when getNXLogBody is called.
     * Malformed JSON therefore yields a null body instead of failing the enqueue.
     */
    public void sendNXLog(final String type, final String logData, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.d("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        restartLogSenderIfNeeded(false);

        ToyLog.dd("NXLog.sendNXLog");
        NPAnalytics.getInstance().enqueueNxLog(new INPALog() {

            @Override
            public String getTypeName() {
                return type;
            }

            @Override
            public Map getNXLogBody() {
                return convertLogDataToMap(logData);
            }
        }, result -> enqueueResult(result, listener));
    }

    /**
     * This form has no listener, so failures, including the not-initialized case, are only visible
     * in the debug log.
     */
    @Override
    public void sendNXLog(final String type, final String logData) {
        sendNXLog(type, logData, null);
    }

    /**
     * Stores the caller's account number and session id, then refreshes the remaining fields from
     * the current session.
     */
    public void setUserInfo(String accountNo, String sessionID) {
        ToyLog.dd("NXLog : setUserInfo.accountNo:" + accountNo + ", sessionId:" + sessionID);
        userInfo.accountNo = accountNo;
        userInfo.sessionId = sessionID;

        setUserInfo();
    }

    /**
     * Reads the current session. An empty user id becomes "0", so npsn is 0 and guid is "0"; a
     * user id of "12345" gives npsn 12345 and guid "12345". The filled object is then handed to
     * NPAnalytics.
     */
    private void setUserInfo() {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }

        NXToySession session = NXToySessionManager.getInstance().getSession();//현재 세션 확인

        String userId = "0";

        if (NXStringUtil.isNullOrEmpty(session.getUserId()) == false) {
            userId = session.getUserId();
        }

        userInfo.npsn = Long.parseLong(userId);
        userInfo.guid = userId;
        userInfo.umk = session.getUMKey();
        userInfo.nexonSn = getNexonSN(session);
        // The type is set only when an id was found, and comes from the authentication
        // environment; it stays null when nexonSn is 0.
        userInfo.nexonSnType = userInfo.nexonSn != 0 ? getAuthEnvironment() : null;
        userInfo.tpaType = Integer.toString(session.getType());

        ToyLog.dd("NXLog : userInfo.npsn:" + userInfo.npsn + ", userInfo.guid:" + userInfo.guid + ", userInfo.umk:" + userInfo.umk + ", userInfo.nexonSn:" + userInfo.nexonSn + ", userInfo.nexonSnType:" + userInfo.nexonSnType + ", userInfo.tpaType:" + userInfo.tpaType);

        NPAnalytics.getInstance().setUserInfo(userInfo);
    }

    /**
     * Clears only the account number and session id locally, while npsn, guid and the other fields
     * stay until the next setUserInfo. NPAnalytics itself is given null user info.
     */
    private void clearUserInfo() {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return;
        }

        userInfo.accountNo = null;
        userInfo.sessionId = null;

        ToyLog.dd("clear NXUserInfo");
        NPAnalytics.getInstance().setUserInfo(null);
    }

    /**
     * Priority order: the session's own non-zero value, then memberSN from the NJ user info, then
     * globalUserNo from the arena user info, and otherwise 0.
     */
    private long getNexonSN(NXToySession session) {
        long nexonSN = 0;
        if (session.getNexonSn() != 0L) {
            return session.getNexonSn();
        } else if (session.getNjUserInfo() != null) {
            return session.getNjUserInfo().memberSN;
        } else if (session.getArenaUserInfo() != null) {
            return session.getArenaUserInfo().globalUserNo;
        }

        return nexonSN;
    }

    /**
     * Maps the three known environments to their own names; any other environment yields null.
     */
    private String getAuthEnvironment() {
        NXPService service = NXPService.getInstance();

        NXPAuthenticationEnvironment authenticationEnvironment = service.getAuthenticationEnvironment();

        switch (authenticationEnvironment) {
            case KRPC:
                return "KRPC";
            case JPPC:
                return "JPPC";
            case ARENA:
                return "ARENA";
            default:
                return null;
        }
    }

    /**
     * Unlike the enqueue methods, this one does not trigger a pending log sender restart.
     */
    public void removeInfoUserLogBody(NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("Remove NXInfoUser LogBody");
        NPAnalytics.getInstance().removeInfoUserLogBody(result -> enqueueResult(result, listener));
    }

    /**
     * Same gate and restart check as the other enqueue methods; the stage id and message are
     * forwarded unchanged.
     */
    public void enqueueStageLog(int stageID, String stageMessage, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue StageLog.");

        restartLogSenderIfNeeded(false);

        NPAnalytics.getInstance().enqueueStageLog(stageID, stageMessage, result -> enqueueResult(result, listener));
    }

    /**
     * Forwards the error code and message unchanged after the initialization gate and the pending
     * restart.
     */
    public void enqueueErrorLog(int errorCode, String errorMessage, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue ErrorLog.");

        restartLogSenderIfNeeded(false);

        NPAnalytics.getInstance().enqueueErrorLog(errorCode, errorMessage, result -> enqueueResult(result, listener));
    }

    public void enqueueLog(String category, String customData, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue Log.");

        restartLogSenderIfNeeded(false);

        // Custom data must be a JSON object; anything that cannot be parsed is forwarded as a null
        // body.
        Map convertedBody = convertLogDataToMap(customData);
        NPAnalytics.getInstance().enqueueLog(category, convertedBody, result -> enqueueResult(result, listener));
    }

    public void enqueueLog(String category, String customData) {
        enqueueLog(category, customData, null);
    }

    /**
     * Differs from enqueueLog only in the NPAnalytics call, which is given the category and parsed
     * body to log only once.
     */
    public void enqueueLogOnlyOnce(String category, String customData, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue Log only once.");

        restartLogSenderIfNeeded(false);

        Map convertedBody = convertLogDataToMap(customData);
        NPAnalytics.getInstance().enqueueLogOnlyOnce(category, convertedBody, result -> enqueueResult(result, listener));
    }

    // 재시작이 요청된 경우, LogSender를 한 번만 재시작한다.
    private boolean restartLogSenderIfNeeded(boolean setNeeded) {
        // The request is latched even before initialization, so a restart asked for early is
        // performed by the first enqueue after init. Example: restartLogSender() before init
        // returns false; the first sendNXLog after init then restarts once.
        if (setNeeded) {
            needToRestartLogSender = true;
        }
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. cannot restart LogSender.");
            return false;
        }

        // Only the first caller that sees the latched request gets past getAndSet; on failure the
        // flag is reset, so the next call retries.
        if (needToRestartLogSender && !restartedLogSender.getAndSet(true)) {
            if (!NPAnalytics.getInstance().restartLogSender(1, LOG_SENDER_TIME_UNIT)) {
                ToyLog.d("NXLog : failed to restartLogSender.");
                restartedLogSender.set(false);
                return false;
            }
            ToyLog.dd("NXLog : restartLogSender succeeded.");
        }

        return true;
    }

    /**
     * Returns true when the sender was restarted now or by an earlier call, and false when not
     * initialized or when the restart failed.
     */
    public boolean restartLogSender() {
        return restartLogSenderIfNeeded(true);
    }

    public static NXLog getInstance() {
        return NXLog.Singleton.instance;
    }

    /**
     * Holder-class idiom: the JVM creates the instance on the first access to Singleton, and class
     * initialization makes that creation thread-safe.
     */
    private static class Singleton {
        private static final NXLog instance = new NXLog();
    }

    /**
     * Gson parses a JSON object into a Map, with numbers read as Double; a null input gives null.
     * A parse exception, such as a JSON array or malformed text, is logged and also gives null.
     */
    private Map convertLogDataToMap(String logData) {
        try {
            return new Gson().fromJson(logData, Map.class);
        } catch (Exception e) {
            ToyLog.d("NXLog convertLogDataToMap exception:" + e);
            return null;
        }
    }

    /**
     * A passthrough to NPAnalytics; there is no restart check, and the outcome reaches the
     * listener through enqueueResult.
     */
    public void setUserExtraInfo(String key, String value, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue setUserExtraInfo.");

        NPAnalytics.getInstance().setUserExtraInfo(key, value, result -> enqueueResult(result, listener));
    }

    /**
     * Forwards the level and message unchanged; an uninitialized call fails immediately with a
     * false result.
     */
    public void sendDevLog(int logLevel, String devLogMessage, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog must be initialized before setting log level. Failed to set log level.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue sendDevLog.");

        NPAnalytics.getInstance().enqueueDevLog(logLevel, devLogMessage, result -> enqueueResult(result, listener));
    }

    /**
     * Sets the level in NPAnalytics only after initialization; before it, the listener just
     * receives a false result.
     */
    public void setNexonAnalyticsDevLogLevel(int logLevel, NPAnalyticsListener listener){
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog should be initialized before setting log level. Failed to set log level.");
            enqueueResult(false, listener);
            return;
        }

        NPAnalytics.getInstance().setDevLogLevel(logLevel, result -> enqueueResult(result, listener));
    }

    /**
     * The message object is forwarded as is, with no JSON parsing, unlike the string-based enqueue
     * methods.
     */
    public void enqueueSystemInfoLog(Object msgObj, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue SystemInfoLog.");

        NPAnalytics.getInstance().enqueueSystemInfoLog(msgObj, result -> enqueueResult(result, listener));
    }

    /**
     * Forwards the key and value unchanged to NPAnalytics' user info, after the initialization
     * gate.
     */
    public void assignInfoUser(String key, Object val, NPAnalyticsListener listener) {
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue assignInfoUser.");

        NPAnalytics.getInstance().assignInfoUser(key, val, result -> enqueueResult(result, listener));
    }

    /**
     * Listener-less convenience form; its result is discarded because enqueueResult ignores a null
     * listener.
     */
    public void assignInfoUser(String key, Object val) {
        assignInfoUser(key, val, null);
    }

    /**
     * Retrieve the common field of the set.
     *
     * @param key Common field name to want to insert the value.
     * @return Common field value for the key, or null if not initialized.
     */
    @Nullable
    public String getCommonField(@NonNull String key) {
        // A null return does not distinguish an uninitialized instance from a key with no value.
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            return null;
        }

        ToyLog.dd("NXLog enqueue getCommonField.");

        return NPAnalytics.getInstance().getCommonField(key);
    }

    /**
     * Set current game state
     *
     * @param gameState current game state
     */
    public void setCurrentGameState(@Nullable String gameState, NPAnalyticsListener listener) {
        // The state may be null and is forwarded unchanged to NPAnalytics.
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog enqueue setCurrentGameState. stateMessage : " + gameState);

        NPAnalytics.getInstance().setCurrGameState(gameState, result -> enqueueResult(result, listener));
    }

    /**
     * Sets one common field of the set.
     *
     * @param commonKey   Common field name to enter the value.
     * @param stringValue Common field value for the key.
     */
    public void setExtraCommonField(String commonKey, String stringValue, NPAnalyticsListener listener) {
        // Forwards the key and value after the initialization gate; the outcome reaches the
        // listener through enqueueResult.
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog setExtraCommonField. key : \"" + commonKey + "\" value : \"" + stringValue);

        NPAnalytics.getInstance().setExtraCommonField(commonKey, stringValue, result -> enqueueResult(result, listener));
    }

    /**
     * Deletes the common field of the set.
     *
     * @param commonKey Common field name to delete.
     */
    public void removeExtraCommonField(String commonKey, NPAnalyticsListener listener) {
        // Forwards the key after the initialization gate; the outcome reaches the listener through
        // enqueueResult.
        if (!isInitialized) {
            ToyLog.dd("NXLog : NXlog need to init. send fail.");
            enqueueResult(false, listener);
            return;
        }

        ToyLog.dd("NXLog removeExtraCommonField. key : \"" + commonKey);

        NPAnalytics.getInstance().removeExtraCommonField(commonKey, result -> enqueueResult(result, listener));
    }

    /**
     * Collects the exclude, hashing and masking key lists from the app config and presets each key
     * with its filter type. Null or empty lists are skipped, and per-key results are only logged.
     */
    private void applyPresetFilterType() {
        ToyLog.dd("applyPresetFilterType");
        NXPApplicationConfigManager applicationConfigManager = NXPApplicationConfigManager.getInstance();

        Map<NPALogFieldFilterType, String[]> filterMap = new HashMap<>();
        filterMap.put(NPALogFieldFilterType.NPALogFieldFilterTypeExclude, applicationConfigManager.getNxLogFieldFilterTypeExclude());
        filterMap.put(NPALogFieldFilterType.NPALogFieldFilterTypeHashing, applicationConfigManager.getNxLogFieldFilterTypeHashing());
        filterMap.put(NPALogFieldFilterType.NPALogFieldFilterTypeMasking, applicationConfigManager.getNxLogFieldFilterTypeMasking());

        for (Map.Entry<NPALogFieldFilterType, String[]> entry : filterMap.entrySet()) {
            String[] keyList = entry.getValue();

            if (keyList != null && keyList.length > 0) {
                NPALogFieldFilterType filterType = entry.getKey();

                for (String key : keyList) {
                    boolean result = NPAnalytics.getInstance().presetCommonFieldFilter(key, filterType);
                    ToyLog.dd("result : " + result + " filterType : " + filterType + " key : " + key);
                }
            }
        }
    }

    /**
     * A null listener makes this a no-op; otherwise the result is delivered through
     * NXActivityUtil.runOnUiThread, whichever thread NPAnalytics reports from.
     */
    public void enqueueResult(boolean result, NPAnalyticsListener listener) {
        if (listener == null)
            return;

        NXActivityUtil.runOnUiThread(() -> listener.onResult(createAnalyticsResult(result)));
    }

    /**
     * Only the success flag is set on the result; its other fields keep their defaults.
     */
    private NPAnalyticsResult createAnalyticsResult(boolean result) {
        NPAnalyticsResult analyticsResult = new NPAnalyticsResult();
        analyticsResult.result.success = result;

        return analyticsResult;
    }

}
