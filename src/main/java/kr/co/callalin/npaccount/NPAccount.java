package kr.co.callalin.npaccount;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.platform.ui.util.NUIThemeUtils;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import kr.co.callalin.npaccount.auth.request.NXToyCreateMGTokenRequest;
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult;
import kr.co.callalin.toy.android.ui.backup.NPDataBackupDialog;
import kr.co.callalin.toy.android.ui.backup.NPDataRestoreDialog;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.util.NUIUserInterfaceStyle;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.localization.NXPLocale;
import kotlin.jvm.functions.Function3;

import java.lang.ref.WeakReference;

import callback.PolicyValidationCallback;
import kr.co.callalin.npaccount.listener.NPLivestreamEventListener;
import kr.co.callalin.npaccount.listener.NPNgsListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.auth.NPConsoleWebLoginSelector;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.livestream.NXPLivestream;
import kr.co.callalin.npaccount.security.NPGameSecurityManager;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.listener.NPListener;
import android.content.Intent;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core_ktx.core.android.NXPActivityResultManager;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import com.callalin.platform.ui.policy.permission.NUIPermission;
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;
import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo;
import kr.co.callalin.npaccount.listener.NPRequestPermissionListener;
import kr.co.callalin.npaccount.plate.NPBasePlate;
import java.util.Map;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import java.util.List;
import kotlin.Unit;
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.listener.NXPBillingListener;
import kr.co.callalin.npaccount.listener.NXPCheckPurchasableItemListener;
import kr.co.callalin.npaccount.listener.NXPRequestProductsListener;
import kr.co.callalin.npaccount.store.NPStore;
import android.content.Context;
import com.callalin.core.auth.inappaccount.NXPInAppAccount;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys;
import com.callalin.platform.ui.GameScaleSDKInitializer;
import java.util.Collections;
import kotlin.jvm.functions.Function1;
import kr.co.callalin.npaccount.listener.NPAnalyticsListener;
import kr.co.callalin.npaccount.stats.result.NPAnalyticsResult;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.ui.localpush.NUILocalPushService;
import com.callalin.platform.ui.push.NUIPush;
import com.callalin.platform.ui.web.NUICustomTabs;
import java.util.HashMap;
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPPushListener;
import kr.co.callalin.npaccount.lorralor.MTKSDK;
import com.callalin.platform.ui.push.NUIUserActivityDetection;
import com.callalin.platform.ui.push.NUIUserActivitySharedPreference;
import kr.co.callalin.npaccount.listener.NPGetNexonOpenApiPolicyListener;
import kr.co.callalin.npaccount.policy.NPNexonOpenApiPolicy;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import com.callalin.platform.ui.board.NUIWeb;
import com.callalin.platform.ui.web.NUIWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.auth.result.NXToyBatchNoticeResult;
import kr.co.callalin.npaccount.auth.result.NXToyUserConsentResult;
import com.callalin.platform.ui.board.NUIOperate;
import com.callalin.core_ktx.core.networking.NXPNetworkCallback;
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse;
import kr.co.callalin.npaccount.cart.NPCart;
import kr.co.callalin.npaccount.cart.NPCartItem;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import kr.co.callalin.npaccount.auth.playnow.NXPPlayNowSelector;

/**
 * The game's facade. The game gets it with getInstance(Activity) from its activity; the calls hand on to
 * the SDK's services.
 */
public class NPAccount {
    @Nullable
    private static NPAccount instance;

    private WeakReference<Activity> activityRef;

    /** The PlayNow pages: one at a time. */
    private final NXPPlayNowSelector playNowSelector = new NXPPlayNowSelector();

    private NPAccount(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
        // The app-start work (ad id, user agent) and NXLog register with the application callbacks when
        // first touched, so they are touched before the application is made known.
        GameScaleSDKInitializer initializer = GameScaleSDKInitializer.INSTANCE;
        NXPNXLog nxLog = NXPNXLog.INSTANCE;
        NXPApplicationManager.getInstance().setApplicationContext(activity.getApplicationContext());
        // the SDK's texts, which calls made before enterToy answer with too
        NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXPInAppAccount.INSTANCE.initialize(activity.getApplicationContext());
        // the screens' light or dark mode, from the manifest's UserInterfaceStyle meta-data
        NUIThemeUtils.initNUIUserInterfaceStyle(activity);
    }

    /**
     * Creates the facade on the first call and keeps the given activity as the current one.
     */
    public static synchronized NPAccount getInstance(@NonNull Activity activity) {
        if (instance == null) {
            instance = new NPAccount(activity);
        } else {
            instance.activityRef = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * @return the facade, or null before getInstance(Activity) was called
     */
    @Nullable
    public static NPAccount getInstance() {
        return instance;
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Starts the SDK: loads the service info from the server (NXPService.enterToy).
     */
    public void enterToy(@NonNull NXPToyInitializeListener listener) {
        NXPService.getInstance().enterToy(getActivity(), result -> {
            startSurveySdk();
            listener.onResult(result);
        });
    }

    public void checkMaintenance(@NonNull String gameServerCode, @NonNull NXPCheckMaintenanceListener listener) {
        NXPService.getInstance().checkMaintenance(gameServerCode, listener);
    }

    /**
     * Tells the livestream server which world and channel the user entered.
     *
     * @return 1 when sent, 0 when livestream is off or not connected
     */
    public int notifyConnectGameLivestream(@NonNull String worldId, @NonNull String channelId) {
        return NXPLivestream.INSTANCE.notifyConnectGame(worldId, channelId);
    }

    /**
     * @return 1 when subscribed, 0 when livestream is off or not connected
     */
    public int subscribeLivestream(@NonNull String streamName, @NonNull String body) {
        return NXPLivestream.INSTANCE.subscribe(streamName, body);
    }

    /**
     * @return 1 when unsubscribed, 0 when livestream is off or not connected
     */
    public int unsubscribeLivestream(@NonNull String streamName, @NonNull String body) {
        return NXPLivestream.INSTANCE.unsubscribe(streamName, body);
    }

    /**
     * Registers the listener of the livestream events under the key; null removes it. Events come on the main thread.
     */
    public void registerLivestreamEvent(@NonNull String key, @Nullable NPLivestreamEventListener listener) {
        NXPLivestream.INSTANCE.registerEvent(key, listener);
    }

    /** The game's activity results, for the SDK parts that asked for one. */
    public int subscribeLivestreamSdkTarget(@NonNull String streamName) {
        return NXPLivestream.INSTANCE.subscribeSdkTarget(streamName);
    }

    public void registerLivestreamSdkTargetEvent(@NonNull String key, @Nullable NPLivestreamEventListener listener) {
        NXPLivestream.INSTANCE.registerSdkTargetEvent(key, listener);
    }

    /**
     * Runs the game security module started by enterToy for the user's content.
     */
    public void runGameSecurity(@NonNull String contentId, @NonNull String nickName, @NonNull PolicyValidationCallback callback) {
        NPGameSecurityManager.getInstance().run(contentId, nickName, callback);
    }

    public void setNgsDetect(@NonNull NPNgsListener listener) {
        NPGameSecurityManager.getInstance().setNgsDetect(listener);
    }

    /**
     * Gets the game security token of the signed-in user.
     */
    public void getNgsmToken(@NonNull NXPGetNgsmTokenListener listener) {
        NPGameSecurityManager.getInstance().getNgsToken(getActivity().getApplicationContext(), listener);
    }

    public void onPauseGameSecurity() {
        NPGameSecurityManager.getInstance().onPause();
    }

    public void onResumeGameSecurity() {
        NPGameSecurityManager.getInstance().onResume();
    }

    /**
     * Signs in with the given login type (NXToyLoginType value) without the login screen; the listener gets a
     * ToyLoginResult.
     */
    public void loginWithType(int loginType, @NonNull NPListener listener) {
        NXToyAuthManager.getInstance().loginWithType(getActivity(), loginType, listener);
    }

    /**
     * The parental identity verification of the signed-in (main provider) user: the InSign page in a web dialog;
     * the callback gets the verification's key, or the error (VerifyParentalIdentityCancel when the user left).
     */
    public void verifyParentalIdentity(@NonNull com.callalin.platform.ui.auth.NUIAuth.VerifyParentalIdentityCallback callback) {
        new com.callalin.platform.ui.auth.NUIAuth().verifyParentalIdentity(getActivity(), callback);
    }

    /**
     * The console accounts' web login: the login page opens in a Custom Tab and its sign-in signs the user in
     * (the listener gets the ToyLoginResult); the page's other-login link shows the login selector instead.
     */
    public void showConsoleWebLogin(@NonNull NPListener listener) {
        new NPConsoleWebLoginSelector().show(getActivity(), result -> {
            listener.onResult(result);
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * The PlayNow login page in a web dialog: the page's sign-in with its ticket signs the user in as a PlayNow
     * account (the listener gets the ToyLoginResult); the page's links show the login selector or the account menu,
     * whose sign-in answers the same way. Closing the page gives LOGIN_USER_CANCELED. A call while a PlayNow page
     * is open is ignored.
     */
    public void showPlayNowLogin(@NonNull NPListener listener) {
        playNowSelector.showPlayNowLoginSelector(getActivity(), playNowSignIn(listener), () -> listener.onResult(playNowClosed()));
    }

    /**
     * The PlayNow logout page: its sign-out signs the user out on this device (the listener gets SUCCESS); a
     * sign-in there answers as on the login page; closing gives LOGIN_USER_CANCELED.
     */
    public void showPlayNowLogout(@NonNull NPListener listener) {
        playNowSelector.showPlayNowLogoutSelector(getActivity(), playNowSignIn(listener), listener::onResult,
                () -> listener.onResult(playNowClosed()));
    }

    /**
     * The PlayNow code page; the listener gets SUCCESS when it is closed.
     */
    public void showPlayNowCode(@NonNull NPListener listener) {
        playNowSelector.showPlayNowCode(getActivity(),
                () -> listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "")));
    }

    private NXPPlayNowSelector.PlayNowSignInCallback playNowSignIn(@NonNull NPListener listener) {
        return (loginResult, terms, authInfo) -> {
            // The page's own sign-in (it comes with the ticket) is stored here, with the terms the page had
            // agreed; a sign-in through the login selector or the account menu was stored by them.
            if (authInfo != null && loginResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                if (terms != null) {
                    loginResult.result.termsAgree = terms;
                }
                NXToyAuthManager.getInstance().onSignedIn(NXToyLoginType.LoginTypePlayNow.getValue(), loginResult);
            }
            listener.onResult(loginResult);
        };
    }

    @NonNull
    private NXToyResult playNowClosed() {
        return new NXToyResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                NXToyLocaleManager.getInstance().getString(com.callalin.npaccount.R.string.npres_logincancel));
    }

    /**
     * Signs the user in at a provider (NXToyLoginType Google, FaceBook or Apple) on the game's activity; the
     * listener gets the user's id and token at the provider, or the error (LOGIN_USER_CANCELED or
     * APPLE_AUTH_USER_CANCELED when the user gave up).
     */
    public void requestProviderAuthentication(int loginType, @NonNull NXPProviderAuthenticationListener listener) {
        NXPSignIn provider = NXPProviderManager.getInstance().getSignInProvider(loginType);
        if (provider == null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.UNSUPPORTED.getCode(), "login type " + loginType + " has no provider", ""));
            return;
        }
        provider.signIn(getActivity(), listener);
    }

    /**
     * Asks for the permissions of the info. Those not granted yet are explained in a confirm dialog first when
     * they may be asked for; the answer comes once the activity forwards onRequestPermissionsResult.
     */
    public void requestPermissions(@NonNull Activity activity, @NonNull NPRequestPermissionInfo permissionInfo,
                                   int requestCode, @Nullable NPRequestPermissionListener listener) {
        NUIRequestPermissionInfo info = new NUIRequestPermissionInfo();
        info.setTitle(permissionInfo.getTitle());
        for (NUIPermission permission : permissionInfo.getRequestPermissionsHashMap().values()) {
            info.addPermission(permission.getName(), permission.getDescription());
        }
        NUIRuntimePermission.INSTANCE.requestPermissionsInternal(activity, info, requestCode,
                listener == null ? null : (code, permissions, grantResults) -> {
                    listener.onResult(code, permissions, grantResults);
                    return kotlin.Unit.INSTANCE;
                });
    }

    /**
     * The game's activity forwards its onRequestPermissionsResult here.
     */
    public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        NUIRuntimePermission.INSTANCE.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        MTKSDK.INSTANCE.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * The game's activity forwards its onActivityResult here (the answer of the app's settings screen).
     */
    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        NUIRuntimePermission.INSTANCE.onActivityResult(activity, requestCode);
        NXPActivityResultManager.INSTANCE.onActivityResult(requestCode, resultCode, data);
        MTKSDK.INSTANCE.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Shows the game's information (title, age rating, publisher) that the server keeps.
     */
    public void showGameInfo(@NonNull Activity activity) {
        NPBasePlate.showGameInfo(activity);
    }

    /**
     * Shows the signed-in account under the given title; does nothing while nobody is signed in.
     */
    public void showMyAccount(@NonNull Activity activity, @NonNull String title) {
        NPBasePlate.showMyAccount(activity, title);
    }

    /**
     * Shows the service's terms under the given title.
     */
    public void showTermsList(@NonNull Activity activity, @NonNull String title) {
        NPBasePlate.showTermsList(activity, title);
    }

    public void showNotice(@NonNull Activity activity) {
        NXBoardManager.getInstance().showNotice(activity, null);
    }

    public void showFAQ(@NonNull Activity activity) {
        NXBoardManager.getInstance().showFAQ(activity, null);
    }

    public void showItemProbability(@NonNull Activity activity) {
        NXBoardManager.getInstance().showItemProbability(activity, null);
    }

    public void showHelpCenter(@NonNull Activity activity, @Nullable Map<String, Object> params) {
        NXBoardManager.getInstance().showHelpCenter(activity, params, null);
    }

    public void showToday(@NonNull Activity activity, int groupCode, boolean hasTitleBar, @Nullable NPTodayListener listener) {
        NXBoardManager.getInstance().showToday(activity, groupCode, hasTitleBar, listener);
    }

    public void showWeb(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, @Nullable NPCloseListener closeListener) {
        NXBoardManager.getInstance().showWeb(activity, webInfo, closeListener);
    }

    // ---------------------------------------------------------------- store (NPStore); answers come on a worker thread

    /**
     * Prepares the store of the app's market (from the app's store type); call once before the other store calls.
     */
    public void initializeIAP() {
        new NPStore().initializeIAP(getActivity());
    }

    /**
     * The products the store knows, with their prices; an id the store does not know comes back invalid.
     */
    public void requestProducts(@NonNull List<String> productIds, @NonNull NXPRequestProductsListener listener) {
        new NPStore().requestProduct(getActivity(), productIds, result -> {
            listener.onResult((NXToyRequestProductsResult) result);
            return Unit.INSTANCE;
        });
    }

    /**
     * Buys one product for the signed-in user: the order runs from the store's checks to the delivery.
     */
    public void requestPayment(@NonNull NXPPaymentInfo paymentInfo, @NonNull NXPBillingListener listener) {
        new NPStore().requestPayment(getActivity(), paymentInfo, result -> billingResult(listener, result));
    }

    public void requestPaymentV2(@NonNull NXPPaymentInfoV2 paymentInfo, @NonNull NXPBillingListener listener) {
        new NPStore().requestPaymentV2(getActivity(), paymentInfo, result -> billingResult(listener, result));
    }

    /**
     * Delivers again the purchases that were paid but not delivered.
     */
    public void restore(@Nullable NXPRestoreInfo restoreInfo, boolean showProgressIndicator, @NonNull NXPBillingListener listener) {
        new NPStore().restore(getActivity(), restoreInfo, showProgressIndicator, result -> billingResult(listener, result));
    }

    /**
     * Ends a delivered purchase by its stamp token.
     */
    public void finishPayment(@NonNull String stampToken, @NonNull NXPBillingListener listener) {
        new NPStore().finish(stampToken, result -> billingResult(listener, result));
    }

    public void checkPurchasableItem(@NonNull String itemCode, @NonNull NXPCheckPurchasableItemListener listener) {
        new NPStore().checkPurchasableItem(itemCode, result -> {
            listener.onResult((NXToyBillingCheckPurchasableItemResult) result);
            return Unit.INSTANCE;
        });
    }

    /**
     * Told when purchases made outside the game wait for a restore.
     */
    public void setOutOfAppPurchaseObserver(@NonNull NXPBillingOutOfAppPurchasesObserver observer) {
        new NPStore().setOutOfAppPurchaseObserver(getActivity(), observer);
    }

    public void requestStoreReview() {
        new NPStore().requestStoreReview(getActivity());
    }

    public void openSubscriptionManagement(@Nullable String productId) {
        new NPStore().openSubscriptionManagement(getActivity(), productId);
    }

    public void openPaymentMethodsManagement() {
        new NPStore().openPaymentMethodsManagement(getActivity());
    }

    /**
     * With an activity, the store asks there before each step of an order whether to go on; null turns it off.
     */
    public void setStoreActivityForDebug(@Nullable Activity activity) {
        new NPStore().setActivityForDebug(activity);
    }

    public void disposeStore() {
        new NPStore().dispose();
    }

    private static Unit billingResult(NXPBillingListener listener, Object result) {
        listener.onResult((NXToyBillingResult) result);
        return Unit.INSTANCE;
    }

    /**
     * Analytics (NXLog): sends a log of the given type; data is a JSON object's text.
     */
    public void sendNXLog(@NonNull String type, @Nullable String data, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.sendNXLog(type, data, analytics(listener));
    }

    public void enqueueLog(@NonNull String type, @Nullable String data, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.enqueueLog(type, data, analytics(listener));
    }

    public void sendFunnel(@NonNull String funnelName, @Nullable String funnelInfo, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.sendFunnel(funnelName, funnelInfo, analytics(listener));
    }

    public void setAnalyticsUserInfo(@Nullable String accountNo, @Nullable String sessionId) {
        NXPNXLog.INSTANCE.setUserInfo(accountNo, sessionId);
    }

    public void setAnalyticsExtraCommonField(@NonNull String key, @Nullable String value, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.setExtraCommonField(key, value, analytics(listener));
    }

    public void removeAnalyticsExtraCommonField(@NonNull String key, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.removeExtraCommonField(key, analytics(listener));
    }

    public void setAnalyticsDevLogLevel(int level, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.setDevLogLevel(level, analytics(listener));
    }

    public void sendDevLog(int level, @Nullable String message, @Nullable NPAnalyticsListener listener) {
        NXPNXLog.INSTANCE.sendDevLog(level, message, analytics(listener));
    }

    /**
     * Marketing event keys: reports an event (title, e.g. "PURCHASE" with "value" and "currency") to the
     * marketing tools the service uses. Events before the keys have loaded are held and sent once they have.
     */
    public void trackingEvent(@NonNull String eventTitle, @Nullable Map<String, Object> parameters) {
        NUIEventKeys.INSTANCE.trackingEvent(activityContext(), eventTitle,
                parameters == null ? Collections.<String, Object>emptyMap() : parameters);
    }

    /**
     * Marketing event keys: the user id the marketing tools report.
     */
    public void setMarketingUserID(@NonNull String userID) {
        NUIEventKeys.INSTANCE.setUserID(activityContext(), userID);
    }

    /**
     * Marketing event keys: hands a deep link the game's activity was opened with to the marketing tools.
     */
    public void deepLink(@Nullable Intent intent) {
        NUIEventKeys.INSTANCE.deepLink(activityContext(), intent);
    }

    /**
     * Marketing event keys: loads the purchase count of the user (guid) from the store, for the first purchase event.
     */
    public void setPurchaseHistories(@NonNull String guid) {
        NUIEventKeys.INSTANCE.setPurchaseHistories(guid);
    }

    @NonNull
    private Context activityContext() {
        Activity activity = getActivity();
        return activity != null ? activity.getApplicationContext()
                : NXPApplicationManager.getInstance().getApplicationContext();
    }

    @Nullable
    private static Function1<NPAnalyticsResult, Unit> analytics(@Nullable NPAnalyticsListener listener) {
        if (listener == null) {
            return null;
        }
        return result -> {
            listener.onResult(result);
            return Unit.INSTANCE;
        };
    }

    /**
     * Starts the survey SDK (MTKSDK) once the service info turns any of its features on.
     */
    private void startSurveySdk() {
        NXPLorralorUsage usage = NXPService.getInstance().getLorralorUsage();
        Activity activity = getActivity();
        if (activity == null || !(usage.canStreaming() || usage.canSurvey() || usage.canScreenshot())) return;
        MTKSDK.INSTANCE.initialize(activity.getApplicationContext());
    }

    /**
     * Opens the url in a browser's Custom Tab over the game; the listener hears when the user comes back
     * (errorCode 0) or that no browser supports Custom Tabs.
     */
    public void showCustomTab(@NonNull Activity activity, @NonNull String url, @Nullable NPListener listener) {
        NUICustomTabs.INSTANCE.showCustomTab(activity, url, error -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(error.getErrorCode(), error.getErrorText() == null ? "" : error.getErrorText()));
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Starts push: checks Google Play services (showing their dialog unless skipErrorDialog), asks for the
     * notification permission once on Android 13 and later, and gets the device's push token, which is registered
     * for the signed-in player. The listener gets 0 or the error.
     */
    public void initializePush(boolean skipErrorDialog, @Nullable NPPushListener listener) {
        NUIPush.Companion.getInstance().initializePush(getActivity(), skipErrorDialog, listener == null ? null : (code, text) -> {
            listener.onResult(code, text);
            return Unit.INSTANCE;
        });
    }

    /**
     * The game's launcher activity forwards the intent it was opened with (a tap on a push): the SDK reports the
     * click.
     */
    public void onNewIntent(@NonNull Intent intent) {
        NUIPush.Companion.getInstance().onNewIntent(getActivity(), intent);
    }

    /**
     * Asks once for the physical-activity permission (the SDK's explanation first, then the system's question) and,
     * when it is granted, registers for the device's activity changes, at which held-back pushes are shown:
     * notificationType "ALWAYS_CHANGE_POINT" (any change) or "SPECIFIC_CHANGE_POINT" with the conditions' JSON
     * [{"before": "WALKING", "after": "STILL"}, ...]. The listener hears when the asking is over.
     */
    public void requestActivityDetection(@NonNull String notificationType, @NonNull String conditions,
                                         @Nullable Runnable listener) {
        new NUIUserActivityDetection().requestActivityDetection(getActivity(), notificationType, conditions, () -> {
            if (listener != null) listener.run();
            return Unit.INSTANCE;
        });
    }

    /**
     * Turns on (or off) holding back the pushes marked for activity detection until the device's activity changes
     * as requestActivityDetection asked; off unless the game turns it on.
     */
    public void setEnableActivityDetection(boolean enable) {
        new NUIUserActivitySharedPreference(getActivity().getApplicationContext()).setEnableActivityDetection(enable);
    }

    /**
     * Schedules a local push: the JSON of {notificationID, title, message, meta, time {year, month, day, hour,
     * minute, sec}, pushType (0 at that time, 1 after that span, 2 in five seconds)}.
     */
    public void registerLocalPush(@NonNull String notificationData) {
        localPush(new Intent().putExtra(NUILocalPushService.KEY_COMMAND, NUILocalPushService.DISPATCH_COMMAND)
                .putExtra(NUILocalPushService.KEY_NOTIFICATION_DATA, notificationData));
    }

    public void cancelLocalPush(int notificationId) {
        localPush(new Intent().putExtra(NUILocalPushService.KEY_COMMAND, NUILocalPushService.CANCEL_COMMAND)
                .putExtra(NUILocalPushService.KEY_NOTIFICATION_ID, notificationId));
    }

    public void cancelAllLocalPush() {
        localPush(new Intent().putExtra(NUILocalPushService.KEY_COMMAND, NUILocalPushService.CANCEL_ALL_COMMAND));
    }

    private void localPush(Intent command) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.startService(command.setClass(activity, NUILocalPushService.class));
    }

    /**
     * Logs the signed-in user out (server and device); the listener gets an NXToyResult.
     */
    public void logout(@NonNull NPListener listener) {
        NXToyAuthManager.getInstance().logout(getActivity(), listener);
    }

    /**
     * Shows the service menu of the given group: the recipes the server keeps for it, as a grid. The game's params
     * travel with the recipes it handles itself.
     */
    public void showPlate(@NonNull Activity activity, int group, @Nullable Map<String, Object> params,
                          @Nullable NPPlateListener listener) {
        NPBasePlate.showPlate(activity, group, params == null ? new HashMap<>() : params, listener);
    }

    // ---------------------------------------------------------------- locale, country and the screens' colour mode

    /**
     * Sets the SDK's locale (for example "ko_KR"): its screens and texts follow it.
     */
    public void setLocale(@NonNull String localeCode) {
        NUILocaleManager.Companion.setLocale(NXPLocale.INSTANCE.getLocaleCode(localeCode));
    }

    /**
     * The SDK's locale code: the one set, else the device's.
     */
    @NonNull
    public String getLocale() {
        return NUILocaleManager.getLocale().getLocaleCode();
    }

    /**
     * The SDK's country code: the one the server reported at start, else the device's.
     */
    @NonNull
    public String getCountry() {
        return NUILocaleManager.getCountry().getCountryCode();
    }

    /**
     * Asks the server which country the device is in; the listener gets the error, the country code and its number.
     */
    public void loadLocatedCountry(@NonNull Function3<NXPError, String, Integer, Unit> listener) {
        NUILocaleManager.loadLocatedCountry(getActivity(), listener);
    }

    /**
     * Sets the screens' colour mode (NUIUserInterfaceStyle: 0 system, 1 light, 2 dark); kept over the manifest's
     * UserInterfaceStyle from then on.
     */
    public void setUserInterfaceStyle(int style) {
        NUIThemeUtils.setCurrentNUIUserInterfaceStyle(getActivity(), NUIUserInterfaceStyle.Companion.valueOf(style));
    }

    /**
     * The screens' colour mode (NUIUserInterfaceStyle's number).
     */
    public int getUserInterfaceStyle() {
        return NUIThemeUtils.getCurrentNUIUserInterfaceStyle(getActivity()).toInt();
    }

    /**
     * Reads whether the signed-in user consents to the open-API policy; the listener gets an
     * NPNexonOpenApiPolicyResult (not eligible when the service has no such policy for the user).
     */
    public void getNexonOpenApiPolicy(@NonNull NPGetNexonOpenApiPolicyListener listener) {
        new NPNexonOpenApiPolicy().getPolicy(getActivity(), listener);
    }

    /**
     * Sets the user's consent to the open-API policy; consenting first asks for the policy's terms that are not
     * agreed yet. The listener gets an NXToyResult.
     */
    public void setNexonOpenApiPolicy(@NonNull Activity activity, boolean enable, @NonNull NPListener listener) {
        new NPNexonOpenApiPolicy().setPolicy(activity, enable, listener);
    }

    /**
     * Sets the user's consent to the open-API policy without the policy list and terms checks.
     */
    public void setNexonOpenApiPolicyDirectly(boolean enable, @NonNull NPListener listener) {
        new NPNexonOpenApiPolicy().setPolicyDirectly(getActivity(), enable, listener);
    }

    // ---------------------------------------------------------------- game data backup and restore

    /**
     * Shows the signed-in account's migration token (made by the server) and until when it works, under the given
     * title; the listener gets the server's answer when the screen closes.
     */
    public void showDataBackup(@NonNull Activity activity, @Nullable String title, @NonNull NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyCreateMGTokenRequest(), result -> activity.runOnUiThread(() -> {
            NPDataBackupDialog dialog = result.errorCode == NXToyErrorCode.SUCCESS.getCode()
                    ? NPDataBackupDialog.newInstance(activity, title, ((NXToyCreateMGTokenResult) result).result.mgToken,
                            ((NXToyCreateMGTokenResult) result).result.expirationDate)
                    : NPDataBackupDialog.newInstanceForDescription(activity, title, result.errorText);
            dialog.setResultInfo(listener, result);
            dialog.showDialog(activity, NPDataBackupDialog.TAG);
        }));
    }

    /**
     * Asks for a migration token and, once the user confirms, restores its account on this device (signed in as
     * it); the listener gets the result, or RESTORE_CANCEL when the user closes the screen.
     */
    public void showDataRestore(@NonNull Activity activity, @Nullable String title, @NonNull NPListener listener) {
        NPDataRestoreDialog dialog = NPDataRestoreDialog.newInstance(activity, title);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, NPDataRestoreDialog.TAG);
    }

    /**
     * Deletes the signed-in user's account once the user confirms it (a global account, or a membership through its
     * unregister page; where the service offers no deletion the listener gets NexonAccountWithdrawalNotSupported);
     * the user is then signed out.
     */
    public void deleteAccount(@NonNull NPListener listener) {
        NXToyAuthManager.getInstance().deleteAccount(getActivity(), listener);
    }

    /**
     * Shows the login selector (one button per login type the service offers) on the game's activity; the
     * listener gets a ToyLoginResult once the user signed in, or LOGIN_USER_CANCELED when the user left it.
     */
    public void showLoginSelector(@NonNull NPListener listener) {
        NXToyAuthManager.getInstance().showDefaultLoginSelector(getActivity(), listener);
    }

    /**
     * Shows the account menu of the signed-in user on the game's activity: sign out, change or link an account,
     * login history. The listener gets a ToyLoginResult after a change or link, SUCCESS after a sign-out,
     * LOGIN_USER_CANCELED when the user closed the menu, TOYSERVER_AUTH_NOT_VALID without a signed-in user.
     */
    public void showAccountMenu(@NonNull NPListener listener) {
        NXToyAuthManager.getInstance().showAccountMenu(getActivity(), listener);
    }

    /**
     * The player's Play Games account (id, name, picture), once signed in with loginWithType(LoginTypeGameCenter);
     * the listener gets the provider's code (0: success) and the account's KEY_ID, KEY_PERSON_NAME, KEY_PICTURE_URL.
     */
    public void getGoogleGameUserInfo(@NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.getUserInfo(getActivity(), listener);
    }

    /**
     * Unlocks a Play Games achievement of the game; the listener hears when the service has it.
     */
    public void unlockAchievement(@NonNull String achievementId, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.unlockAchievementImmediate(getActivity(), achievementId, listener);
    }

    /**
     * Adds steps to an incremental Play Games achievement.
     */
    public void incrementAchievement(@NonNull String achievementId, int steps, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.incrementAchievementImmediate(getActivity(), achievementId, steps, listener);
    }

    /**
     * Sets the steps of an incremental Play Games achievement (they never go down).
     */
    public void setStepsAchievement(@NonNull String achievementId, int steps, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.setStepsAchievementImmediate(getActivity(), achievementId, steps, listener);
    }

    /**
     * Shows Play Games' achievements screen; the listener hears once the player has left it.
     */
    public void showAchievements(@NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.showAchievement(getActivity(), listener);
    }

    /**
     * Loads the player's achievements: KEY_ACH_LIST holds them as JSON.
     */
    public void loadAchievements(boolean forceReload, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.loadAchievementData(getActivity(), forceReload, listener);
    }

    /**
     * Submits a score to a Play Games leaderboard.
     */
    public void submitScore(@NonNull String leaderboardId, long score, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.submitScoreImmediate(getActivity(), leaderboardId, score, listener);
    }

    /**
     * Shows Play Games' screen of one leaderboard, or of all of them for a null or empty id.
     */
    public void showLeaderboard(@Nullable String leaderboardId, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.showLeaderBoard(getActivity(), leaderboardId == null ? "" : leaderboardId, listener);
    }

    /**
     * Loads the player's score on a leaderboard: KEY_PLAYER_SCORE holds it as JSON ("" when none).
     */
    public void loadCurrentPlayerLeaderboardScore(@NonNull String leaderboardId, int timeSpan, int collection,
                                                  @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.loadCurrentPlayerLeaderboardScore(getActivity(), leaderboardId, timeSpan, collection, listener);
    }

    /**
     * Loads the player's Play Games statistics: KEY_PLAYER_STATS holds them as JSON.
     */
    public void getGoogleGamePlayerStats(boolean forceReload, @NonNull NPAuthListener listener) {
        NPGoogleGame game = googleGame(listener);
        if (game != null) game.getPlayerStats(forceReload, listener);
    }

    @Nullable
    private NPGoogleGame googleGame(@NonNull NPAuthListener listener) {
        NPGoogleGame game = NXPProviderManager.getInstance().getGoogleGameProvider();
        if (game == null) {
            listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Play Games is not available", null);
        }
        return game;
    }

    /**
     * Opens the page of webInfo in the SDK's web dialog (its title bar, or the bar that hides while scrolling, or
     * with isLegacyUi the floating buttons); its scheme actions hear the page's links to their schemes. The listener
     * hears the dialog close.
     */
    public void showWeb(@NonNull Activity activity, @NonNull NUIWebInfo webInfo, boolean isLegacyUi,
                        @Nullable NPCloseListener closeListener) {
        NUIWeb.showWeb(activity, webInfo, isLegacyUi, closeListener == null ? null : (screenName, requestTag) -> {
            NXToyCloseResult result = new NXToyCloseResult();
            result.screenName = screenName;
            result.requestTag = requestTag;
            closeListener.onClose(result);
            return Unit.INSTANCE;
        });
    }

    /**
     * Closes the web dialog that showWeb opened, if one is showing.
     */
    public void closeWeb(@NonNull Activity activity) {
        NUIWeb.closeWeb(activity);
        NXBoardManager.getInstance().closeWeb(activity);
    }

    /**
     * Asks the signed-in player for consent of the placement: when the player has answered before, the listener gets
     * that answer at once; otherwise the placement's popup shows and the listener gets the answer given there, or the
     * error (TOYSERVER_AUTH_NOT_VALID without a session). Answers come on a worker thread.
     */
    public void showUserConsentPopup(@NonNull Activity activity, @NonNull String placementCode, @NonNull NPListener listener) {
        NUIOperate.Companion.showUserConsentPopup(activity, placementCode, (status, agreedAt) -> {
            NXToyUserConsentResult result = new NXToyUserConsentResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
            result.agreementStatus = status == null ? 0 : status;
            result.agreedAt = agreedAt;
            listener.onResult(result);
            return Unit.INSTANCE;
        }, error -> {
            listener.onResult(new NXToyUserConsentResult(error.getCode(), error.getMessage(), error.getDetail()));
            return Unit.INSTANCE;
        });
    }

    /**
     * Shows the list of consent placements (consentListJson: the service menu's list of placements) under the title,
     * where the signed-in player turns each consent on or off. Nothing shows without a session.
     */
    public void showUserConsentList(@NonNull Activity activity, @NonNull String title, @NonNull String consentListJson) {
        NUIOperate.Companion.showUserConsentList(activity, title, consentListJson);
    }

    /**
     * Asks whether the community has a batch notice; the listener gets isExist.
     */
    public void getBatchNoticeExists(long communityId, @NonNull NPListener listener) {
        NUIOperate.Companion.fetchBatchNotice(communityId, new NXPNetworkCallback<NXPExistBatchNoticeResponse>() {
            @Override
            public void onSuccess(@NonNull NXPExistBatchNoticeResponse response) {
                NXToyBatchNoticeResult result = new NXToyBatchNoticeResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                result.isExist = response.getResult().isExist();
                listener.onResult(result);
            }

            @Override
            public void onFailure(@NonNull NXPError error) {
                listener.onResult(new NXToyBatchNoticeResult(error.getErrorCode(),
                        error.getErrorText() == null ? "" : error.getErrorText(),
                        error.getErrorDetail() == null ? "" : error.getErrorDetail()));
            }
        });
    }

    /**
     * Shows the game's batch notices over the game; the listener hears the screen close.
     */
    public void showBatchNotice(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        NUIOperate.Companion.showBatchNotice(activity, (screenName, requestTag) -> {
            if (closeListener != null) {
                NXToyCloseResult result = new NXToyCloseResult();
                result.screenName = screenName;
                result.requestTag = requestTag;
                closeListener.onClose(result);
            }
            return Unit.INSTANCE;
        });
    }

    // ---------------------------------------------------------------- cart (NPCart); answers come on the main thread

    /**
     * Issues a cart of the shop for the signed-in user; the answer (NPInitCartResult) carries its cart id.
     */
    public void initCart(@NonNull String shopId, @NonNull NPListener listener) {
        new NPCart().initCart(getActivity(), shopId, result -> {
            listener.onResult(result);
            return Unit.INSTANCE;
        });
    }

    /**
     * How many products the cart holds (NPGetCartProductCountResult).
     */
    public void getCartProductCount(@NonNull String cartId, @NonNull NPListener listener) {
        new NPCart().getCartProductCount(getActivity(), cartId, result -> {
            listener.onResult(result);
            return Unit.INSTANCE;
        });
    }

    public void addCartItem(@NonNull String cartId, @NonNull List<NPCartItem> items, @NonNull NPListener listener) {
        new NPCart().addCartItem(getActivity(), cartId, items, result -> {
            listener.onResult(result);
            return Unit.INSTANCE;
        });
    }

    /**
     * Shows the cart's web page, where the player buys its products through the store; told when it closes
     * (screen "ShowCart"). The game's server, character and world ids (Games) must be set.
     */
    public void showCart(@NonNull String cartId, @Nullable NPCloseListener closeListener) {
        new NPCart().showCart(getActivity(), cartId, closeListener);
    }

    /**
     * Shows the survey screen over the game: a pack's sections, or with packType "interview" the one question
     * questionId; scrollType 0 shows a question a page, 1 a list. The answer comes back to onActivityResult with
     * requestCode. Answers false when the service has not turned the survey on.
     */
    public boolean showSurvey(@NonNull Activity activity, @NonNull String packType, @Nullable String packId,
                              @Nullable String participantId, @Nullable String questionId, int scrollType, int requestCode) {
        if (!NXPService.getInstance().getLorralorUsage().canSurvey()) return false;
        return MTKSDK.INSTANCE.showSurvey(activity, packType, packId, participantId, questionId, scrollType, requestCode);
    }

    /**
     * Shows the older service menu of the group (the items the server keeps for it); the listener gets what an
     * item hands the game (key: its code), or the close or the load's error (key "").
     */
    public void showBasePlate(@NonNull Activity activity, int group, @Nullable Map<String, Object> params,
                              @Nullable kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog.NXPPlateViewActionListener listener) {
        kr.co.callalin.npaccount.plate.NXToyPlateManager.getInstance().showBasePlate(activity, group, params, listener);
    }
}
