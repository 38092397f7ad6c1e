/*
 * Runs the SDK start-up handshake: enterToy sends an initialize request, or replays a cached
 * response saved during maintenance. It stores the returned service settings in the singleton and
 * in preferences. The response then passes through a chain of listeners that ask for the
 * exact-alarm permission, connect the game-center manager, start the security module and
 * livestream, sample network quality, check the OTP state, handle bans and ask for terms consent.
 * The chain ends by delivering an NXPToyInitialInfoResult to the caller's one-shot listener. The
 * stored service settings (currentService, inSign) back the later queries for authentication
 * environment, OTP, sign-up and account deletion, so those queries only give real answers after a
 * response has been saved.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXPBoltRequestPostmanCache;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.service.INXPService;
import com.callalin.npaccount.R;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;

import java.lang.ref.WeakReference;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.util.NXAdsUtil;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPCheckMaintenanceRequest;
import kr.co.callalin.npaccount.auth.request.NXToyEnterToyRequest;
import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;
import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyEve;
import kr.co.callalin.npaccount.auth.result.model.NXPToyInSign;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.auth.result.model.NXToyService;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.NXPLivestream;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;
import kr.co.callalin.npaccount.ping.NXPToyPing;
import kr.co.callalin.npaccount.security.NPGameSecurityManager;
import kr.co.callalin.npaccount.services.internal.EnterToyResultCache;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.toy.listener.NPListener;

public class NXPService implements INXPService {
    /**
     * Clears the service state held by the singleton. After it runs, isLoaded returns false,
     * getAuthenticationEnvironment returns UNKNOWN and the OTP and sign-up flags read false until
     * enterToy saves a new response. It does not clear initializeListener or localeManager.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            NXPService service = LazyHolder.INSTANCE;
            service.currentService = null;
            service.applicationContext = null;
            service.authManager = null;
            service.inSign = null;
        }
    };
    @Nullable
    private      Context               applicationContext;
    private      NXToyAuthManager      authManager;
    /**
     * One-shot callback for the current enterToy call. handleInitializeInfoResult reads it and
     * nulls it before invoking it, so a later result cannot reach the same caller twice.
     */
    private      NXPToyInitializeListener initializeListener;
    private      NXToyLocaleManager    localeManager;
    @Nullable
    private      NXToyService          currentService;
    @Nullable
    private      NXPToyInSign inSign;

    /**
     * NXPService의 instance 생성 및 리턴
     */
    public static NXPService getInstance() {
        return LazyHolder.INSTANCE;
    }

    private NXPService() {
    }


    /**
     * Initialize 완료 시 결과를 전달한다
     *
     * @param userInfoResult Internal에서 받아온 API 결과
     */
    private void handleInitializeInfoResult(NXToyResult userInfoResult) {
        // Takes the listener and clears the field before doing anything else, so a new enterToy
        // started from inside the callback is not wiped out afterwards.
        NXPToyInitializeListener listener = initializeListener;
        initializeListener = null;

        NXPToyInitialInfoResult result = new NXPToyInitialInfoResult();

        // Maintenance and penalty details are copied only for failed results that are real
        // EnterToyResult objects; a success or a synthetic result carries none of them.
        if (userInfoResult.errorCode != AuthErrorCode.Success.value) {
            if (userInfoResult instanceof EnterToyResult) {
                EnterToyResult.ResultSet userInfo = ((EnterToyResult) userInfoResult).result;

                ToyMaintenanceInfo maintenanceInfo = userInfo.maintenanceInfo;
                if (maintenanceInfo != null) {
                    result.result.maintenanceData = new NXPToyServiceMaintenanceData(maintenanceInfo.category, maintenanceInfo.detailType, maintenanceInfo.startTime, maintenanceInfo.finishTime);
                }

                // Penalty info is attached only for the common-block error code, even when the
                // response holds a penalty object for some other failure.
                if (userInfoResult.errorCode == AuthErrorCode.NsrrsCommonBlock.value) {
                    NsrrsPenaltyInfo nsrrsPenaltyInfo = userInfo.nsrrsPenaltyInfo;
                    if (nsrrsPenaltyInfo != null) {
                        result.result.nsrrsPenaltyInfo = new NXPToyNsrrsPenaltyInfo(nsrrsPenaltyInfo.type);
                    }
                }
            }
        }

        // Runs on every completion, success or failure, before the caller is told.
        com.callalin.core_ktx.service.NXPService.INSTANCE.fetchGtable(null);

        result.errorCode = userInfoResult.errorCode;
        result.errorDetail = userInfoResult.errorDetail;
        result.errorText = userInfoResult.errorText;
        result.requestTag = NXToyRequestTag.EnterToy.getValue();

        // The request tag is always EnterToy, whatever decorator produced the result, so callers
        // can tell it apart from other callbacks.
        if (listener != null) {
            ToyLog.it(NXToyIntegrationTestCode.InitializeCallback, "invoke initialize callback");
            listener.onResult(result);
        }
    }

    public boolean isLoaded() {
        // True once any saved response carried a service block; a later response without one sets
        // it back to false.
        return currentService != null;
    }


    /**
     * 툴 초기화 진행하는 메소드
     *
     * @param listener NXPToyInitializeListener listener
     */
    public void enterToy(@NonNull Activity activity, final NXPToyInitializeListener listener) {
        // 리스너 설정
        initializeListener = listener;

        // Only the application context is kept in the singleton, and the locale manager is created
        // from it. getAuthenticationEnvironment later depends on localeManager set here.
        applicationContext = activity.getApplicationContext();
        authManager = NXToyAuthManager.getInstance();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // 옵션 작업
        if (NXPApplicationConfigManager.getInstance().getDeleteUserOnInitialize()) {
            // With the delete-user option on, the stored session is dropped before the request, so
            // the chain later sees a not-logged-in session.
            NXToySessionManager.getInstance().onUpdateUser(null);
        }

        // ADID 확인
        // ADID 확인 딜레이가 예측 불가라 Callback에서 진행
        if (NXStringUtil.isNotEmpty(NXAdsUtil.getCachedAdvertisingId())) {
            // A cached advertising id lets the request go out at once; otherwise the request waits
            // for the id fetch.
            requestEnterToyCache(activity);
        } else {
            // The fetch callback ignores its result and proceeds in every case, so a failed id
            // lookup still starts the request.
            NXAdsUtil.getAdvertisingIdAfterCaching(applicationContext, nxRequestResult -> requestEnterToyCache(activity));
        }
    }

    /**
     * 이전에 점검 등으로 캐싱해둔 enterToy 응답이 아직 만료되지 않았다면 해당 응답을 사용하고, 그렇지 않으면 enterToy를 요청한다.
     *
     * @param activity 툴 초기화를 실행한 Activity
     */
    private void requestEnterToyCache(@NonNull Activity activity) {
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        String cacheEnterToyResultJsonString = commonPreferenceController.getCacheEnterToyResultJsonString();

        // A cached response exists only if an earlier request hit console maintenance or a busy
        // server (see requestEnterToy).
        if (NXStringUtil.isNullOrBlank(cacheEnterToyResultJsonString) == false) {
            EnterToyResultCache cache = NXJsonUtil.fromObject(cacheEnterToyResultJsonString, EnterToyResultCache.class);
            // Reuses the cached response while its next-sending time is in the future. For
            // example, with 30000 ms left, no network call is made and the old maintenance result
            // goes through the full decorator chain again.
            if (cache.getNextSendingTime() > System.currentTimeMillis()) {
                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Remain response cache expire millisecond time is " + (cache.getNextSendingTime() - System.currentTimeMillis()) + ", country is " + NXToyCommonPreferenceController.getInstance().getCountry());

                handleEnterToyResultResponse(
                        activity
                        , NXJsonUtil.fromObject(cache.getEnterToyResultJsonString(), EnterToyResult.class)
                        , result -> handleInitializeInfoResult(result)
                );
                return;
            } else {
                // An expired cache is deleted so the next start does not parse it again, then a
                // fresh request is sent.
                commonPreferenceController.removeCacheEnterToyResultJsonString();
            }
        }

        requestEnterToy(activity);
    }

    /**
     * Initialize 요청. 단말의 MCC, MNC를 미리 저장해둔다
     *
     * @param activity 툴 초기화를 실행한 Activity
     */
    private void requestEnterToy(@NonNull Activity activity) {
        String mcc;
        String mnc;
        int mccValue = 0;
        int mncValue = 0;

        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        mcc = NXTelephonyUtil.getMcc(applicationContext);
        mnc = NXTelephonyUtil.getMnc(applicationContext);

        try {
            // Both codes are parsed into locals before either field is set. If one fails to parse,
            // both values stay at 0 and the request goes out with 0 for MCC and MNC, while the raw
            // strings are still saved below.
            int parsedMnc = mnc == null ? 0 : Integer.parseInt(mnc);
            int parsedMcc = mcc == null ? 0 : Integer.parseInt(mcc);
            mncValue = parsedMnc;
            mccValue = parsedMcc;
        } catch (Exception e) {
        }

        // The raw strings, null included, are stored whether or not they parsed.
        commonPreferenceController.setMNC(mnc);
        commonPreferenceController.setMCC(mcc);

        // For Kakao
        NXPKakaoSocialManager.getInstance().startKakao(activity);

        // The social plugin is started before the request; the request uses the numeric codes
        // only.
        NXToyEnterToyRequest request = new NXToyEnterToyRequest(mncValue, mccValue);

        NXToyRequestPostman.getInstance().postRequest(request, requestResult -> {
            EnterToyResult result = (EnterToyResult) requestResult;

            boolean needToReuseCache = false;
            // Only console maintenance and server-too-busy responses are cached for reuse; every
            // other code, success included, goes straight to handling.
            switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                case TOYSERVER_CONSOLE_MAINTENANCE:
                case TOYSERVER_TOO_BUSY:
                    needToReuseCache = true;
                    break;
            }

            // The whole response is saved as JSON inside a cache record stamped with the current
            // time. requestEnterToyCache replays it until the record's next-sending time passes.
            if (needToReuseCache) {
                commonPreferenceController.setCacheEnterToyResultJsonString(
                        NXJsonUtil.toJsonString(new EnterToyResultCache(System.currentTimeMillis(), NXJsonUtil.toJsonString(result))));

                ToyLog.it(NXToyIntegrationTestCode.Maintenance, "Maintenance. Set expire millisecond time is " + System.currentTimeMillis() + ", country is " + commonPreferenceController.getCountry());
            }

            // Cached and fresh responses take the same path from here.
            handleEnterToyResultResponse(activity, result, resultListener -> handleInitializeInfoResult(resultListener));
        });
    }


    /**
     * enterToy 응답 처리
     *
     * @param activity        툴 초기화를 실행한 Activity
     * @param enterToyResult  enterToy 응답
     * @param enterToyResultHandler 처리 결과를 전달받을 NPListener instance
     */
    private void handleEnterToyResultResponse(Activity activity, EnterToyResult enterToyResult, @NonNull NPListener enterToyResultHandler) {
        // Service data is saved before the chain is built, so decorators that call useNexonOTP or
        // getAuthenticationEnvironment see this response's settings. With no result set, earlier
        // settings stay in place.
        if (enterToyResult.result != null) {
            saveToyBaseInfo(enterToyResult.result);

            // 서버 응답에 따라 로그 전송 여부 설정
            if (currentService != null) {

                // With build version 2, the server decides whether logs are sent to the server;
                // any other version always sends them. Both the Java and Kotlin loggers are set
                // the same way.
                if (currentService.buildVer == 2) {
                    ToyLog.setSendToServer(enterToyResult.result.enablePlexLogging);
                    com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(enterToyResult.result.enablePlexLogging);
                } else {
                    ToyLog.setSendToServer(true);
                    com.callalin.core_ktx.core.log.ToyLog.INSTANCE.setSendToServer(true);
                }

            }
        }
        // The login type is read once, before any decorator can change the session, and is passed
        // to the ban and third-party steps.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        NPListener networkDecorator;

        NPListener sdaLivestreamDecorator;
        NPListener sdaNgsmDecorator;

        NPListener thirdPartyAccountPreProcess;
        NPListener nexonOTPDecorator;
        NPListener exactAlarmActivateDecorator;

        // The chain is built from the innermost listener outward because each decorator wraps the
        // next. The result then runs exact alarm, game-center connect, security module,
        // livestream, network sampling, OTP check, ban handling, and finally this handler, which
        // applies login and terms rules before the caller's listener.
        NPListener resultHandler = new EnterToyResultHandler(activity, enterToyResultHandler);

        // 유저 영구정지/임시정지 팝업 실행 - <로그아웃?, EnterToyResult>
        NPListener banUserDecorator = new NXPBanUserHandler(activity, (needSignOut, userInfoResultParam) -> {
            if (needSignOut) { // 영구정지처리를 위한 로그아웃 실행 후 enterToy handler 실행
                // A permanent ban signs the user out first and then reports an invalid-auth error,
                // whatever the sign-out result was.
                NXToyAuthManager.getInstance().internalSignOut(toyResult -> {
                    ToyLog.d("currentLoginType : " + currentLoginType + " , Result : " + toyResult);

                    String errorMessage = localeManager.getString(R.string.npres_get_userinfo_fail);
                    int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();

                    EnterToyResult result = new EnterToyResult(errorCode, errorMessage, errorMessage);
                    resultHandler.onResult(result);
                });
            } else {
                resultHandler.onResult(userInfoResultParam);
            }
        });

        // The OTP check sits just outside the ban step, so its synthetic results (OTP needed, auth
        // not valid) also pass through ban handling.
        nexonOTPDecorator = new NexonOTPDecorator(banUserDecorator, applicationContext, authManager);

        networkDecorator = new UserNetworkQualityMeasurementDecorator(
                nexonOTPDecorator,
                activity,
                serviceId,
                commonPreferenceController.getAdvertisingId(),
                session.getUserId());

        NXPLivestreamUsage livestreamUsage = null;

        // The result or its service may be null; livestream setup then gets a null usage.
        NXToyService service = enterToyResult.result != null ? enterToyResult.result.service : null;

        if (service != null) {
            livestreamUsage = service.livestreamUsage;
        }
        // The usage is null when the response has no result or no service block; the livestream
        // step takes it as it is.
        sdaLivestreamDecorator = new LivestreamInitializationDecorator(activity.getApplicationContext(), livestreamUsage, networkDecorator);

        sdaNgsmDecorator = new NgsmInitializationDecorator(activity, sdaLivestreamDecorator);

        thirdPartyAccountPreProcess = new ThirdPartyAccountPreProcess(activity, sdaNgsmDecorator, currentLoginType);

        exactAlarmActivateDecorator = new ExactAlarmActivateDecorator(activity, thirdPartyAccountPreProcess);

        // Starts the chain with the raw response; each decorator decides whether to pass it on
        // unchanged or replace it.
        exactAlarmActivateDecorator.onResult(enterToyResult);
    }

    /**
     * Nexon OTP 사용 가능한지 여부를 반환한다.
     *
     * @return Nexon OTP 사용 가능 여부
     */
    public boolean isAvailableNexonOTP() {
        if (currentService == null) {
            return false;
        }

        NXPAuthenticationEnvironment authenticationEnvironment = getAuthenticationEnvironment();
        // True only when the OTP flag is 1 and the environment is KRPC or TPA; for example, an
        // ARENA service with the flag on gets false here and true from shouldUseArena2FA.
        return (currentService.useNexonOTP == 1) && (authenticationEnvironment == NXPAuthenticationEnvironment.KRPC || authenticationEnvironment == NXPAuthenticationEnvironment.TPA);
    }

    /**
     * Whether a main provider's sign-in passes the Arena account's second factor first: the service uses
     * the OTP check and signs its users in as Arena accounts.
     */
    public boolean shouldUseArena2FA() {
        if (currentService == null) {
            return false;
        }
        // The OTP flag combined with ARENA is the case isAvailableNexonOTP leaves out.
        return currentService.useNexonOTP == 1 && getAuthenticationEnvironment() == NXPAuthenticationEnvironment.ARENA;
    }

    /**
     * Nexon OTP 사용 여부를 반환한다.
     *
     * @return Nexon OTP 사용 여부
     */
    public boolean useNexonOTP() {
        if (currentService == null) {
            return false;
        }

        return currentService.useNexonOTP == 1;
    }

    /**
     * 간편회원가입 사용 여부를 반환한다.
     * @return 간편회원가입 사용 여부
     */
    public boolean useSimpleSignUp() {
        if (this.inSign == null) {
            return false;
        }

        // Reads the sign-up block from the last response; no block means false.
        return this.inSign.useSimpleSignup == 1;
    }

    /**
     * 서비스 정보를 저장한다.
     *
     * @param enterToyResultSet enterToy 응답으로 온 데이터 set
     */
    private void saveToyBaseInfo(EnterToyResult.ResultSet enterToyResultSet) {
        ToyLog.d("Save enterToyResult.");
        // Overwritten with whatever the response holds, null included, so isLoaded follows the
        // latest response.
        currentService = enterToyResultSet.service;
        NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

        // Preference values are written only when a service block exists; without one, the
        // previous stored values are kept even though currentService is now null.
        if (currentService != null) {
            // enterToy 응답으로 받은 서비스 정보 저장
            commonPreferenceController.setServiceTitle(currentService.title);
            commonPreferenceController.setLoginUIType(currentService.loginUIType);
            commonPreferenceController.setNxkATL(currentService.nxkATL);
            commonPreferenceController.setServiceClientId(currentService.clientId);
            commonPreferenceController.setUseMemberships(NXJsonUtil.toJsonString(currentService.useMemberships));
            commonPreferenceController.setPolicyApiVer(currentService.policyApiVer);
            commonPreferenceController.setTermsApiVer(currentService.termsApiVer);
            commonPreferenceController.setUseTPA(currentService.useTPA == 1);
            commonPreferenceController.setUseGbNpsn(currentService.useGbNpsn == 1);
            commonPreferenceController.setUseGbKrpc(currentService.useGbKrpc == 1);
            commonPreferenceController.setUseGbArena(currentService.useGbArena == 1);
            commonPreferenceController.setUseGbJppc(currentService.useGbJppc == 1);
            commonPreferenceController.setUseMimetor(currentService.useMimetor == 1);
            commonPreferenceController.setUseBanDialog(currentService.useToyBanDialog == 1);
            commonPreferenceController.setNkMemberAccessCode(currentService.nkMemberAccessCode);
            commonPreferenceController.setUseArenaCSByRegion(currentService.useArenaCSByRegion == 1);
            commonPreferenceController.setUsePlayNow(currentService.usePlayNow == 1);

        }
        // Set outside the service check, so a response without a sign-up block clears
        // useSimpleSignUp.
        inSign = enterToyResultSet.insign;

        NXToyBanner endingBanner = enterToyResultSet.endBanner;
        if (endingBanner != null) {
            commonPreferenceController.setEndingBanner(NXJsonUtil.toJsonString(endingBanner));
        }

        String country = enterToyResultSet.country;
        if (NXStringUtil.isNotEmpty(country)) {
            // The country preference is set only while the country flag is still empty, that is,
            // on the first response with a country. The initial country is likewise set only once.
            // For example, a first response with "KR" sets both; a later "JP" leaves them at "KR"
            // and only moves the flag to "JP".
            if ("".equals(commonPreferenceController.getInitCountryFlag())) {
                commonPreferenceController.setCountry(country);
            }
            if ("".equals(commonPreferenceController.getInitialCountry())) {
                commonPreferenceController.setInitialCountry(country);
            }
            // The flag always tracks the latest non-empty country from the server.
            commonPreferenceController.setInitCountryFlag(country);
        }

        // Written on every response, null included, unlike the guarded fields above.
        commonPreferenceController.setUserArenaRegion(enterToyResultSet.userArenaRegion);

        NXPToyEve eveInfo = enterToyResultSet.eve;
        if (eveInfo != null) {
            commonPreferenceController.setEveDomain(enterToyResultSet.eve.domain);
            commonPreferenceController.setEveGApi(enterToyResultSet.eve.gapi);
        }
    }

    /**
     * 서버 점검 상태를 점검하는 메소드
     *
     * @param gameServerCode 게임 서버 코드
     * @param listener       NXPCheckMaintenanceListener Listener
     */
    public void checkMaintenance(@NonNull String gameServerCode, @NonNull NXPCheckMaintenanceListener listener) {
        // The checks run in order, login type first and then the server code. Each failure reports
        // through the listener synchronously and sends no request.
        int currentLoginType = NXToySessionManager.getInstance().getSession().getType();
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        //LoginType 검증
        if (!NXToyLoginType.isValidLoginType(currentLoginType)) {
            String errorMessage = localeManager.getString(R.string.npres_get_userinfo_fail);
            int errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();

            listener.onResult(new NXPCheckMaintenanceResult(errorCode, errorMessage));
            return;
        }

        //gameServerCode 검증
        if (NXStringUtil.isNullOrEmpty(gameServerCode)) {
            String errorText = localeManager.getString(R.string.npres_check_maintenance_invalid_game_server_code);
            int errorCode = NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.getCode();

            listener.onResult(new NXPCheckMaintenanceResult(errorCode, errorText));
            return;
        }

        // The game server code is stored before the request, so it is set even if the request
        // fails.
        NXPGames.getInstance().setGameServerCode(gameServerCode);

        // 게임 점검 검증을 위해 BOLT Request 로직 진행
        NXPCheckMaintenanceRequest checkMaintenanceRequest = new NXPCheckMaintenanceRequest();
        NXPBoltRequestPostmanCache.getInstance().postRequest(
                checkMaintenanceRequest,
                gameServerCode,
                requestResult -> {
                    NXPCheckMaintenanceResult result = new NXPCheckMaintenanceResult(
                            requestResult.errorCode,
                            requestResult.errorText
                    );

                    // Maintenance details are read only for the console-maintenance code; the
                    // result is then cast to the maintenance result type to get them. Other codes
                    // pass through with only the code and text.
                    if (requestResult.errorCode == NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode()) {
                        ToyMaintenanceInfo maintenanceInfo = ((CheckMaintenanceResult) requestResult).result.maintenanceInfo;

                        result.result.maintenanceData = new NXPToyServiceMaintenanceData(
                                maintenanceInfo.category,
                                maintenanceInfo.detailType,
                                maintenanceInfo.startTime,
                                maintenanceInfo.finishTime);
                    }

                    listener.onResult(result);
                });

    }

    /**
     * 계정탈퇴가 가능한 계정인지 확인한다.
     * @return 계정탈퇴가 가능하면 true, 그렇지 않으면 false 반환
     */
    public boolean canDeleteAccount() {
        // Goes through getInstance(), which returns this same singleton. KRPC and ARENA allow
        // deletion; TPA depends on the app config; every other environment is refused.
        switch (getInstance().getAuthenticationEnvironment()) {
            case KRPC:
            case ARENA:
                return true;
            case TPA:
                // TPA + 어카운트 탈퇴 가능 여부에 따라 반환한다.
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            default:
                return false;
        }
    }

    /**
     * 한국 PC 계정 탈퇴가 가능한지 확인한다.
     */
    public boolean canDeleteKRPCAccount() {
        // Same as canDeleteAccount except ARENA is left out.
        switch (getAuthenticationEnvironment()) {
            case KRPC:
                return true;
            case TPA:
                return NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
            default:
                return false;
        }
    }

    /**
     * 글로벌(Arena) 계정 탈퇴가 가능한지 확인한다.
     */
    public boolean canDeleteGlobalAccount() {
        // UNKNOWN is returned when no service is loaded, so this is false before enterToy.
        return getAuthenticationEnvironment() == NXPAuthenticationEnvironment.ARENA;
    }

    /**
     * 서비스의 인증환경을 반환한다.
     *
     * @return 서비스의 인증환경
     */
    @NonNull
    @Override
    public NXPAuthenticationEnvironment getAuthenticationEnvironment() {
        // Environment priority, top to bottom: MIMETOR, then within useGbNpsn KRPC, JPPC, ARENA,
        // then TPA only when useGbNpsn is off, and TOYNPSN as the fallback.
        if (currentService == null) {
            // No saved service block means no environment can be derived.
            ToyLog.e("service information not found");
            return NXPAuthenticationEnvironment.UNKNOWN;
        }

        if (currentService.useMimetor == 1) {
            return NXPAuthenticationEnvironment.MIMETOR;
        }

        // For useGbNpsn services, region lock widens KRPC and JPPC past their home country. With
        // useGbKrpc=1 and lock on, a user in Japan gets KRPC. Without the lock, the same user
        // falls to JPPC if useGbJppc=1, and otherwise to ARENA.
        if (currentService.useGbNpsn == 1) {
            NXLocale.COUNTRY country = localeManager.getCountry();
            if (currentService.useGbKrpc == 1 &&
                    (country == NXLocale.COUNTRY.Korea || currentService.useRegionLock == 1)) {
                return NXPAuthenticationEnvironment.KRPC;
            }

            // Reached only when KRPC did not match, so KRPC wins when both flags are on and the
            // region lock is set.
            if (currentService.useGbJppc == 1 &&
                    (country == NXLocale.COUNTRY.Japan || currentService.useRegionLock == 1)) {
                return NXPAuthenticationEnvironment.JPPC;
            }

            if (currentService.useGbArena == 1) {
                return NXPAuthenticationEnvironment.ARENA;
            }

            ToyLog.d("enterToy server response, useGbKrpc:" + currentService.useGbKrpc + ", useGbJppc:" + currentService.useGbJppc + ", useGbArena:" + currentService.useGbArena + ", membershipList:" + currentService.useMemberships);
        } else if (currentService.useTPA == 1) {
            return NXPAuthenticationEnvironment.TPA;
        }

        // Also reached when useGbNpsn is on but no KRPC, JPPC or ARENA branch matched; in that
        // case useTPA is never consulted.
        return NXPAuthenticationEnvironment.TOYNPSN;
    }

    public NXPLorralorUsage getLorralorUsage() {
        NXPLorralorUsage lorralorUsage = currentService != null ?
            currentService.lorralorUsage : null;
        // Never returns null: a missing service or usage block yields a usage of all zeros.
        return lorralorUsage != null ? lorralorUsage
            : new NXPLorralorUsage(0, 0, 0);
    }

    /**
     * Asks once for the exact-alarm permission when the response's service block asks for it. It
     * continues the chain straight away, or after the dialog is dismissed.
     */
    private static class ExactAlarmActivateDecorator implements NPListener {
        private final            WeakReference<Activity> activityWeakReference;
        private final NPListener         listener;

        public ExactAlarmActivateDecorator(@NonNull Activity activity, @NonNull NPListener listener) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            // Any result that is not an EnterToyResult skips the request; an EnterToyResult
            // without a service block passes through before any alarm check.
            boolean use = result instanceof EnterToyResult;

            if(use) {
                NXToyService nxToyService = ((EnterToyResult) result).result.service;
                if(nxToyService == null) {
                    listener.onResult(result);
                    return;
                }


                use = nxToyService.useExactAlarmActivation == 1;
            }

            AlarmManager alarmManager = (AlarmManager) activityWeakReference.get().getSystemService(Context.ALARM_SERVICE);
            NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();

            boolean hasAlreadyChecked = commonPreferenceController.getExactAlarmChecked();

            boolean canScheduleExactAlarmsState = true;
            // canScheduleExactAlarms exists only from API 31, so older devices keep the default
            // true and never see the dialog.
            if(use && Build.VERSION.SDK_INT >= 31) {
                canScheduleExactAlarmsState = alarmManager.canScheduleExactAlarms();
            }

            // The dialog shows only when all hold: the service asks for it, the API is 31 or
            // higher, it was never shown before, and the app cannot schedule exact alarms yet.
            if(!use || Build.VERSION.SDK_INT < 31 || hasAlreadyChecked || canScheduleExactAlarmsState) {
                listener.onResult(result);
            } else {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activityWeakReference.get().getApplicationContext());
                String descText = localeManager.getString(R.string.npres_exact_alarm_permission_desc);
                String descHighlight = localeManager.getString(R.string.npres_exact_alarm_permission_desc_highlight);
                String descSubText = "※ " + localeManager.getString(R.string.npres_exact_alarm_permission_desc_sub);

                // Joins the description and the marked sub text with a blank line. For example,
                // "AB" and "※ X" give "AB\n\n※ X", where the sub text starts at index 4.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(descText + "\n\n" +descSubText);
                RelativeSizeSpan subTextSpan = new RelativeSizeSpan(0.8f);
                // In that example the end is 4+3-1=6, so the smaller size covers indices 4 and 5
                // only.
                int subLeftCut = spannableStringBuilder.toString().indexOf(descSubText);
                int subRightCut = subLeftCut + descSubText.length() - 1; // 마지막 문자는 제외
                spannableStringBuilder.setSpan(subTextSpan, subLeftCut, subRightCut, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                UnderlineSpan underlineSpan = new UnderlineSpan();
                // The highlight is found by its first occurrence in the whole text; underline and
                // bold share the same range.
                int left = spannableStringBuilder.toString().indexOf(descHighlight);
                int right = left + descHighlight.length();
                spannableStringBuilder.setSpan(underlineSpan, left, right, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                StyleSpan bold = new StyleSpan(Typeface.BOLD);
                spannableStringBuilder.setSpan(bold, left, right, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



                NUIAlertDialog alertDialog = new NUIAlertDialog(activityWeakReference.get());
                alertDialog.setSpannable(spannableStringBuilder);
                alertDialog.setPositiveButton(localeManager.getString(R.string.npterms_agree_btn), new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // The settings screen is opened in a new task; the chain does not wait for
                        // the user's choice there.
                        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityWeakReference.get().startActivity(intent);
                    }
                });
                alertDialog.setNegativeButton(localeManager.getString(R.string.npterms_disagree_btn), null);
                // Any dismissal, agree or disagree, marks the dialog as shown for good and
                // continues the chain with the unchanged result.
                alertDialog.setOnDismissListener(x -> {
                    NXToyCommonPreferenceController.getInstance().setExactAlarmChecked(true);
                    listener.onResult(result);
                });
                alertDialog.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Reports network conditions for a share of starts set by the server, then always passes the
     * result on unchanged.
     */
    private static class UserNetworkQualityMeasurementDecorator implements NPListener {
        private NPListener listener;
        private Activity   activity;
        private String     serviceId;
        private String     advertisingId;
        private String     npsn;

        private UserNetworkQualityMeasurementDecorator(@NonNull NPListener listener, @NonNull Activity activity,
                                                       @NonNull String serviceId, @NonNull String advertisingId, String npsn) {
            this.listener = listener;
            this.activity = activity;
            this.serviceId = serviceId;
            this.advertisingId = advertisingId;
            this.npsn = npsn;
        }

        @Override
        public void onResult(NXToyResult result) {
            if (!(result instanceof EnterToyResult)) {
                listener.onResult(result);
                return;
            }

            EnterToyResult enterToyResult = (EnterToyResult) result;

            // The report key joins service id, advertising id and member id with underscores, for
            // example "s_a_n".
            String reportKey = serviceId + "_" + advertisingId + "_" + npsn;

            EnterToyResult.ResultSet resultSet = enterToyResult.result;

            // A forced-logging flag overrides the service's sample rate with 100; no service block
            // gives 0.
            float sampleRate = resultSet.enableForcePingLogging ? 100.0f :
                    resultSet.service != null ? resultSet.service.networkCheckSampleRate : 0;

            // A rate of 0 or less skips reporting; the rate itself goes to the ping reporter,
            // which handles the sampling.
            if (sampleRate > 0) {
                NXPToyPing.reportNetworkCondition(activity, sampleRate, NXLocale.getCountryCode(resultSet.country), reportKey);
            }

            listener.onResult(result);
        }
    }

    /**
     * For game-center or fast-login sessions, the game-center manager connects before the chain
     * goes on.
     */
    private static class ThirdPartyAccountPreProcess implements NPListener {
        private NPListener listener;
        private int        currentLoginType;
        private Activity   activity;

        private ThirdPartyAccountPreProcess(@NonNull Activity activity, @NonNull NPListener listener, int currentLoginType) {
            this.listener = listener;
            this.currentLoginType = currentLoginType;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult enterToyResult) {
            // The login type is the one captured when the chain was built, not the current session
            // type.
            if (currentLoginType == NXToyLoginType.LoginTypeGameCenter.getValue() ||
                    NXToyAuthManager.getInstance().isFastLogin(currentLoginType)) {
                // The connect result is ignored; the original result continues either way.
                NXPGameCenterManager.getInstance().connect(activity, nxResult -> listener.onResult(enterToyResult));
            } else {
                listener.onResult(enterToyResult);
            }
        }
    }

    /**
     * Last step of the chain: it applies the login and terms rules and hands the final result to
     * the caller's handler.
     */
    private static class EnterToyResultHandler implements NPListener {
        private Activity   activity;
        private NPListener listener;

        private EnterToyResultHandler(@NonNull Activity activity, @NonNull NPListener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onResult(NXToyResult result) {
            NXToyAuthManager authManager = NXToyAuthManager.getInstance();
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
            NXToyCommonPreferenceController commonPreferenceController = NXToyCommonPreferenceController.getInstance();
            NXToySession session = NXToySessionManager.getInstance().getSession();
            String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();

            String serviceIdWithDotCarol = "1492";
            String serviceIdWithDotArena = "1430";
            String serviceIdWithDotOsiris = "1431";
            // For service ids that contain any of the three listed values, the stored phone-number
            // flag is reset once. The initialized flag stops it from being reset on later starts.
            if (serviceId != null && (serviceId.contains(serviceIdWithDotCarol) || serviceId.contains(serviceIdWithDotArena) || serviceId.contains(serviceIdWithDotOsiris))
                    && !commonPreferenceController.getIsInitializedHasPhoneNumberFlag()) {
                // 유저의 휴대폰 번호 등록 여부 플래그 초기화
                commonPreferenceController.removePhoneNumberFlag();
                commonPreferenceController.setIsInitializedHasPhoneNumberFlag();
            }

            // Failures pass through untouched; only a success needs the login and terms checks.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(result);
                return;
            }

            // A successful response with nobody logged in is changed in place into an invalid-auth
            // failure with a localized message.
            if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                ToyLog.d("Handle EnterToyResult. getLoginType() is LoginTypeNotLogined so set 5001 to errorCode.");

                String errorMessage = localeManager.getString(R.string.npres_get_userinfo_fail);
                result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                result.errorDetail = errorMessage;
                result.errorText = errorMessage;

                listener.onResult(result);
                return;
            }

            EnterToyResult enterToyResult = (EnterToyResult) result;

            EnterToyResult.ResultSet resultSet = enterToyResult.result;
            // The terms step gets the response's consent fields and reports back; the caller's
            // handler runs only after that step ends.
            authManager.agreeTermsIfHasAdditionalTerms(
                    activity, resultSet.termsAgree, resultSet.isPrivacyConsigned,
                    agreeTermsResult -> {
                        EnterToyResult returnResult = new EnterToyResult();
                        // 재동의 성공 시 로그인 프로세스로 진행합니다.
                        if (agreeTermsResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // On success the caller gets a new, empty result rather than the
                            // server response.
                            listener.onResult(returnResult);
                            return;
                        }

                        // 사용자가 동의하지 않거나 네트워크 오류, 서버 쪽에서 오류가 발생한경우 실패처리합니다.
                        NPListener signOutListener = signOutResult -> {
                            String errorText = localeManager.getString(R.string.npres_logincancel);
                            returnResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                            returnResult.errorText = errorText;
                            returnResult.errorDetail = errorText;
                            listener.onResult(returnResult);
                        };

                        // PlayNow 로그인은 requestSignOut, 그 외는 internalSignOut으로 로그아웃한다.
                        if (session.getType() == NXToyLoginType.LoginTypePlayNow.getValue()) {
                            // PlayNow sessions are signed out with requestSignOut, all others with
                            // internalSignOut. Both then report a login-cancel message with the
                            // invalid-auth code.
                            authManager.requestSignOut(null, signOutListener);
                        } else {
                            authManager.internalSignOut(signOutListener);
                        }
                    }
            );
        }
    }

    /**
     * Runs an OTP security check before an automatic sign-in, for members set up for auto sign-in
     * while no session is active.
     */
    private static class NexonOTPDecorator implements NPListener {
        private NPListener listener;

        private Context context;
        private NXToyAuthManager authManager;

        private NexonOTPDecorator(@NonNull NPListener listener, Context context, NXToyAuthManager authManager) {
            this.listener = listener;
            this.context = context;
            this.authManager = authManager;
        }

        @Override
        public void onResult(final NXToyResult toyResult) {
            NXToySessionManager sessionManager = NXToySessionManager.getInstance();
            // Only a successful response with no logged-in session goes on to the OTP check;
            // anything else passes through.
            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode() || sessionManager.getSession().getType() != NXToyLoginType.LoginTypeNotLogined.getValue()) {
                listener.onResult(toyResult);
                return;
            }

            // 자동 로그인 대상 회원의 Nexon OTP 보안 정보를 확인한다.
            long memberSNForAutoSignIn = sessionManager.getOtpUserSession().getMemberSNForAutoSignIn();
            // Needs the service's OTP flag and a stored member number; 0 means there is no auto
            // sign-in target.
            if (!NXPService.getInstance().useNexonOTP() || memberSNForAutoSignIn == 0) {
                listener.onResult(toyResult);
                return;
            }

            // The security info request carries the member number and a fresh OTP identifier. The
            // callback replaces the chain result with a new one depending on the outcome.
            authManager.getUserSecurityInfo(
                    context,
                    NXPIdentifierUtil.generateOtpAuthIdentifier(),
                    memberSNForAutoSignIn,
                    userSecurityInfo -> {
                        userSecurityInfo.requestTag = NXToyRequestTag.EnterToy.getValue();
                        // 영구정지 처리한다.
                        if (userSecurityInfo.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
                            // An inactive account is reported as invalid auth with the localized
                            // user-info failure text.
                            String errorMessage = NXToyLocaleManager.getInstance(context).getString(R.string.npres_get_userinfo_fail);
                            listener.onResult(new EnterToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), errorMessage, errorMessage));
                            return;
                        }

                        // 보안 정보 수신에 실패한 경우 결과를 전달한다.
                        if (userSecurityInfo.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            listener.onResult(new EnterToyResult(userSecurityInfo.errorCode, userSecurityInfo.errorText, userSecurityInfo.errorDetail));
                            return;
                        }

                        // State : HIDE인 경우 자동 로그아웃 절차를 거친다. State : HIDE - 0
                        if (((NXToyGetUserSecurityInfoResult) userSecurityInfo).result.securityState == 0) {
                            // Security state 0 drops the stored user and logs out of that login
                            // type's provider. The original response then continues once the
                            // provider reports back, whatever its code.
                            int otpLoginType = sessionManager.getOtpUserSession().getType();
                            NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(otpLoginType);
                            sessionManager.onUpdateUser(null);
                            provider.logout(context, new NPAuthListener() {
                                @Override
                                public void onResult(int code, String s, Bundle bundle) {
                                    listener.onResult(toyResult);
                                }
                            });
                            return;
                        }

                        // Nexon OTP 검증 요청
                        listener.onResult(new EnterToyResult(NXToyErrorCode.NEED_OTP_AUTHENTICATION.getCode(), "Need to Nexon OTP Authentication", "Need to Nexon OTP Authentication"));
                    }
            );
        }
    }

    /**
     * Starts the livestream module with the response's usage settings and continues the chain from
     * its completion callback.
     */
    static private class LivestreamInitializationDecorator implements NPListener {
        private final Context context;
        private final NXPLivestreamUsage livestreamUsage;
        private final NPListener listener;

        private LivestreamInitializationDecorator(@NonNull Context context, @Nullable NXPLivestreamUsage livestreamUsage, @NonNull NPListener listener) {
            this.context = context;
            this.livestreamUsage = livestreamUsage;
            this.listener = listener;
        }

        @Override
        public void onResult(final NXToyResult result) {
            // The result is passed on unchanged; the usage may be null when the response had no
            // service block.
            NXPLivestream.INSTANCE.initialize(context, livestreamUsage, () -> listener.onResult(result));
        }
    }

    /**
     * Starts the game security module with the configured service id and continues the chain from
     * its completion callback.
     */
    static private class NgsmInitializationDecorator implements NPListener {
        private final NPListener listener;
        private final Activity activity;

        private NgsmInitializationDecorator(@NonNull Activity activity, @NonNull NPListener listener) {
            this.listener = listener;
            this.activity = activity;
        }

        @Override
        public void onResult(final NXToyResult result) {
            int serviceId;

            try {
                // The configured service id must be a plain integer string for this step to start
                // the security module.
                serviceId = Integer.parseInt(NXPApplicationConfigManager.getInstance().getServiceId());
            } catch (NumberFormatException e) {
                ToyLog.e("NgsmInitializationDecorator exception message:" + e.getMessage());
                return;
            }
            // The chain moves on only when the security manager runs the completion callback.
            NPGameSecurityManager.getInstance().initialize(activity, serviceId, () -> listener.onResult(result));
        }
    }

    /**
     * The JVM initializes this holder class once, on its first use in getInstance, so the
     * singleton is built lazily and only once.
     */
    private static class LazyHolder {
        private static final NXPService INSTANCE = new NXPService();
    }
}
