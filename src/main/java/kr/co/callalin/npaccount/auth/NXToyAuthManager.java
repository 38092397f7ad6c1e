package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXPSignInResultType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;
import java.util.List;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.platform.ui.common.NUIAlertDialog;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import com.callalin.platform.ui.auth.turnstile.NUITurnstile;
import kr.co.callalin.npaccount.auth.account.Account;
import kr.co.callalin.npaccount.auth.account.AccountDeletionAlertInfo;
import kr.co.callalin.npaccount.auth.account.NXPArenaAccount;
import kr.co.callalin.npaccount.auth.account.NXPKrpcAccount;
import kr.co.callalin.npaccount.auth.request.NXPGetJoinServiceListByNpsnRequest;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.services.NXPService;

import kr.co.callalin.android.sns.NPAuthPlugin;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;

import kr.co.callalin.npaccount.auth.request.NXToyGetUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLogoutSVCRequest;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.listener.NPListener;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.auth.request.NXPGetArenaUserSecurityInfoRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.util.NXPIdentifierUtil;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.auth.otp.NXPArena2FAProvider;
import com.callalin.platform.auth.model.NXPArenaProviderAuthenticationInfo;
import kr.co.callalin.toy.android.ui.auth.NXPAccountMenuDialogWrapper;
import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialogWrapper;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Sign-in state of the SDK user: sign-out, security lookups and the terms check after enterToy.
 */
public class NXToyAuthManager {

    /**
     * The Arena account's second-factor check that a main provider's answer passes before its sign-in
     * (when the service asks for it); made on first use.
     */
    @Nullable
    private NXPArena2FAProvider otpProvider;

    private NXToyAuthManager() {
    }

    public static NXToyAuthManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Whether the login type signs in silently through the platform's game service, so its
     * connection has to be restored at start.
     */
    public boolean isFastLogin(int loginType) {
        return loginType == NXToyLoginType.LoginTypeGameCenter.getValue();
    }

    /**
     * Signs in with the given login type. A guest signs in with this device's id, a main provider's
     * user through the provider (see loginWithProvider); the server makes the account on the member's
     * first sign-in and answers the same account afterwards. On success the
     * session (guid, npToken, login type, terms) is stored before the listener gets the
     * ToyLoginResult.
     */
    public void loginWithType(@Nullable Activity activity, int loginType, @NonNull final NPListener listener) {
        if (loginType == NXToyLoginType.LoginTypeEmail.getValue()) {
            loginWithPluginScreens(activity, loginType, listener);
            return;
        }
        if (loginType != NXToyLoginType.LoginTypeGuest.getValue()) {
            loginWithProvider(activity, loginType, listener);
            return;
        }
        String deviceUUID = NXToyCommonPreferenceController.getInstance().getUUID();
        signIn(loginType, deviceUUID, null, listener);
    }

    /**
     * Signs in through the provider's own screens (e-mail): they send the sign-in themselves and answer the
     * ToyLoginResult as JSON under "toyresult"; a success is stored as the session like any other.
     */
    private void loginWithPluginScreens(@Nullable Activity activity, int loginType, @NonNull final NPListener listener) {
        NPAuthPlugin plugin = NXPProviderManager.getInstance().getProvider(loginType);
        if (plugin == null || activity == null) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                    "login type " + loginType + " is not available", "", loginType));
            return;
        }
        plugin.extraData = NXJsonUtil.toJsonString(NXToySessionManager.getInstance().getSession());
        plugin.login(activity, (code, text, bundle) -> {
            String json = bundle == null ? null : bundle.getString("toyresult");
            ToyLoginResult result = json == null ? new ToyLoginResult(code, text, text, loginType)
                    : NXJsonUtil.fromObject(json, ToyLoginResult.class);
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && result.result != null) {
                onSignedIn(loginType, result);
            }
            listener.onResult(result);
        });
    }

    /**
     * The credential a sign-in is sent with: a guest's guid goes along so that the server can tell
     * the device's guest account; a main provider's session sends only its token.
     */
    @NonNull
    private NXPAuthRequestCredential signInCredential() {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        String userId = NXToyLoginType.isMainProviderType(session.getType()) ? null : session.getUserId();
        return new NXPAuthRequestCredential(userId, session.getNptoken());
    }

    /**
     * Stores a successful sign-in answer as the session: the user, token, login type and terms, and the answer's
     * umKey, npaCode, session token and member where it carries them.
     */
    public void onSignedIn(int loginType, @NonNull ToyLoginResult result) {
        ToyLoginResult.ResultSet signedIn = result.result;
        if (signedIn.guid == null || signedIn.guid.isEmpty()) {
            signedIn.guid = Long.toString(signedIn.npSN);
        }
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(signedIn.guid)
                .setNpToken(signedIn.npToken)
                .setLoginType(loginType)
                .setLoginTermsList(signedIn.termsAgree)
                .setUmKey(signedIn.umKey)
                .setNpaCode(signedIn.npaCode)
                .setSessionToken(signedIn.sessionToken)
                .setMember(signedIn.nkUserInfo == null ? null : new NXPUpdatedUser.NXPUpdatedMember(
                        signedIn.nkUserInfo.NexonSN, signedIn.nkUserInfo.MainAuthLevel, signedIn.nkUserInfo.NickName))
                .build());
    }

    /**
     * Signs the user out on this device: the provider of the current login type is logged out and
     * the stored user is cleared. The listener always gets SUCCESS.
     */
    public void internalSignOut(@Nullable final NPListener listener) {
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        if (provider != null && context != null) {
            provider.logout(context, (code, message, bundle) -> { });
        }
        NXToySessionManager.getInstance().onUpdateUser(null);
        if (listener != null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
        }
    }

    /**
     * Logs the signed-in user out: the server ends the session (its token stops working), then the
     * user is signed out on this device whatever the server answered, and the listener gets
     * SUCCESS. Without a signed-in user the listener gets TOYSERVER_AUTH_NOT_VALID.
     */
    public void logout(@Nullable Activity activity, @NonNull final NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not signed in"));
            return;
        }
        NXPAuthRequestCredential credential = new NXPAuthRequestCredential(session.getUserId(), session.getNptoken());
        NXToyRequestPostman.getInstance().postRequest(new NXToyLogoutSVCRequest(credential, null),
                result -> internalSignOut(listener));
    }

    /**
     * Signs the user out. The activity may be null when no screen is involved.
     */
    public void requestSignOut(@Nullable Activity activity, @Nullable final NPListener listener) {
        internalSignOut(listener);
    }

    /**
     * Answers SUCCESS (tag EnterToy) when the enterToy response asks for no further terms agreement;
     * otherwise the terms screen answers: NXToyTermResult, or LOGIN_USER_CANCELED when the user leaves.
     */
    public void agreeTermsIfHasAdditionalTerms(@NonNull Activity activity, @Nullable List<NXToyTerm> terms,
                                               boolean isPrivacyConsigned, @NonNull NPListener listener) {
        // Terms all answered: no screen. Otherwise the terms screen, which writes the answers into the terms
        // themselves; they and the npToken the server issues with them go into the session before the listener
        // hears the result, and the agreed push terms are confirmed in a toast.
        NXPTermsManager.getInstance().checkAdditionalTermsFromEnterToy(activity, terms, 0, result -> {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && terms != null) {
                NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                        .setLoginTermsList(terms)
                        .build());
                if (result.requestTag != NXToyRequestTag.EnterToy.getValue()) {
                    NXPTermsManager.getInstance().showPushAgreementToastIfNeeded(activity, terms);
                }
            }
            listener.onResult(result);
        }, npToken -> NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setNpToken(npToken)
                .build()));
    }

    /**
     * Reads the security settings of a member; the listener gets an NXToyGetUserSecurityInfoResult.
     */
    public void getUserSecurityInfo(@NonNull Context context, @NonNull String otpAuthId, long memberSN,
                                    @NonNull NPListener listener) {
        String deviceIdentifier = NXToyCommonPreferenceController.getInstance().getUUID();
        NXToyGetUserSecurityInfoRequest request = new NXToyGetUserSecurityInfoRequest(otpAuthId, deviceIdentifier, memberSN);
        NXToyRequestPostman.getInstance().postRequest(request, listener::onResult);
    }

    /**
     * The games the signed-in account plays; the listener gets an NXPGetJoinServiceListByNpsnResult.
     */
    public void getServiceListByUser(int loginType, @NonNull NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetJoinServiceListByNpsnRequest(loginType), listener::onResult);
    }

    /**
     * Asks the user to confirm an account deletion: the alert's texts, then the games the account plays.
     * Back or a tap outside counts as the negative button.
     */
    public void showAlertForAccountDeletion(@NonNull Activity activity, @Nullable List<String> mobileList,
                                            @Nullable List<String> pcList, @NonNull AccountDeletionAlertInfo info,
                                            @NonNull AlertDialogCallback callback) {
        StringBuilder message = new StringBuilder(info.getDescription());
        for (String line : new String[] {info.getWarningText(), info.getCurrentPlayingGamesText()}) {
            if (!line.isEmpty()) message.append("\n\n").append(line);
        }
        List<String> games = new ArrayList<>();
        if (mobileList != null) games.addAll(mobileList);
        if (pcList != null) games.addAll(pcList);
        for (String game : games) message.append("\n- ").append(game);
        if (!info.getUpdateIntervalText().isEmpty()) message.append("\n").append(info.getUpdateIntervalText());
        message.append("\n\n").append(info.getQuestionText());

        NUIAlertDialog dialog = new NUIAlertDialog(activity);
        dialog.setTitle(info.getTitle());
        dialog.setMessage(message.toString());
        dialog.setPositiveButton(info.getConfirmButtonText(), v -> callback.onClickPositiveButton());
        dialog.setNegativeButton(info.getCancelButtonText(), v -> callback.onClickNegativeButton());
        dialog.setOnCancelListener(d -> callback.onClickNegativeButton());
        dialog.show();
    }

    /**
     * Deletes the signed-in user's account after the user confirms; on success the user is signed out on this
     * device too. A global (Arena) account is deleted here, any other through its membership's unregister page; where
     * the service offers no deletion the listener gets NexonAccountWithdrawalNotSupported.
     */
    public void deleteAccount(@NonNull Activity activity, @NonNull NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getSession();
        if (!NXPService.getInstance().canDeleteAccount()) {
            listener.onResult(new NXToyResult(AuthErrorCode.NexonAccountWithdrawalNotSupported.value,
                    "account deletion is not offered by this service", ""));
            return;
        }
        Account account = NXPService.getInstance().canDeleteGlobalAccount()
                ? new NXPArenaAccount(NXToyLocaleManager.getInstance(activity), this, session)
                : new NXPKrpcAccount(activity, NXToyLocaleManager.getInstance(activity), this, session);
        account.delete(activity, error -> {
            if (error != null) {
                listener.onResult(new NXToyResult(error.errorCode, error.errorText, error.errorDetail));
                return;
            }
            internalSignOut(null);
            listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
        });
    }

    private static class Singleton {
        private static final NXToyAuthManager instance = new NXToyAuthManager();
    }

    /**
     * The last provider's answer that was sent to sign in; a sign-in that the server held back (a check
     * the user passes first) is sent again with it.
     */
    @Nullable
    private NXPProviderAuthenticationInfo pendingAuthenticationInfo;

    /**
     * The last sign-in when the server held it back for a Turnstile check (NeedTurnstileVerification): sent again,
     * with the check's token, by signInWithPendingAuthenticationInfo.
     */
    @Nullable
    private TurnstileSignIn turnstileSignIn;

    private interface TurnstileSignIn {
        void send(@NonNull String cfToken, @NonNull NPListener listener);
    }

    /**
     * A main provider's sign-in: the user signs in at the provider (its screens run on the activity), then the
     * provider's user id and token sign in to the account of that member. A provider's failure (a cancel
     * included) is answered with the provider's code; a login type without a provider, or no activity, with
     * INVALID_ARGS.
     */
    private void loginWithProvider(@Nullable Activity activity, int loginType, @NonNull final NPListener listener) {
        NXPProviderManager providers = NXPProviderManager.getInstance();
        NXPSignIn signIn = providers.getSignInProvider(loginType);
        NPAuthPlugin plugin = signIn == null ? providers.getProvider(loginType) : null;
        if (activity == null || (signIn == null && plugin == null)) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(),
                    "login type " + loginType + " is not available", ""));
            return;
        }
        if (signIn != null) {
            signIn.signIn(activity, new NXPProviderAuthenticationListener() {
                @Override
                public void onSuccess(@NonNull NXPProviderAuthenticationInfo info) {
                    postSignInRequest(info, activity, listener);
                }

                @Override
                public void onFailure(@NonNull NXPAuthError error) {
                    listener.onResult(new ToyLoginResult(error.errorCode, error.errorText, error.errorDetail));
                }
            });
            return;
        }
        plugin.login(activity, (code, message, data) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode() || data == null) {
                listener.onResult(new ToyLoginResult(code, message, ""));
                return;
            }
            String memberId = data.getString("KEY_ID");
            String token = data.getString("KEY_ACCESSTOKEN");
            if (token != null) {
                signIn(loginType, memberId, token.toCharArray(), listener);
                return;
            }
            // a provider whose login answers the user's id only tells its token with the user's info, or asked for it
            Context context = activity.getApplicationContext();
            plugin.getUserInfo(context, (infoCode, infoMessage, info) -> {
                String infoToken = info == null ? null : info.getString("KEY_ACCESSTOKEN");
                if (infoCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new ToyLoginResult(infoCode, infoMessage, ""));
                } else if (infoToken != null) {
                    signIn(loginType, memberId, infoToken.toCharArray(), listener);
                } else {
                    plugin.getAccessToken(context, (tokenCode, tokenMessage, tokenData) -> {
                        String accessToken = tokenData == null ? null : tokenData.getString("KEY_ACCESSTOKEN");
                        if (tokenCode != NXToyErrorCode.SUCCESS.getCode() || accessToken == null) {
                            listener.onResult(new ToyLoginResult(tokenCode == NXToyErrorCode.SUCCESS.getCode()
                                    ? NXToyErrorCode.UNKNOWN_ERROR.getCode() : tokenCode, tokenMessage, ""));
                            return;
                        }
                        signIn(loginType, memberId, accessToken.toCharArray(), listener);
                    });
                }
            });
        });
    }

    /**
     * Signs the member of the login type in at the server; on success the session is stored before the listener
     * gets the ToyLoginResult.
     */
    private void signIn(int loginType, @Nullable String memberId, @Nullable char[] password, @NonNull final NPListener listener) {
        signIn(loginType, memberId, password, null, listener);
    }

    private void signIn(int loginType, @Nullable String memberId, @Nullable char[] password,
                        @Nullable NXToySignInRequestOptionalBody optionalBody, @NonNull final NPListener listener) {
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        String deviceUUID = preference.getUUID();
        NXToySignInRequest request = new NXToySignInRequest(signInCredential(), memberId == null ? "" : memberId, password,
                deviceUUID, preference.getUUID2(), loginType, optionalBody);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            turnstileSignIn = result.errorCode != AuthErrorCode.NeedTurnstileVerification.value ? null
                    : (cfToken, retryListener) -> signIn(loginType, memberId, password, withCfToken(optionalBody, cfToken), retryListener);
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode() && result instanceof ToyLoginResult) {
                onSignedIn(loginType, (ToyLoginResult) result);
            }
            listener.onResult(result);
        });
    }

    private static NXToySignInRequestOptionalBody withCfToken(@Nullable NXToySignInRequestOptionalBody body, @NonNull String cfToken) {
        return body == null ? new NXToySignInRequestOptionalBody(null, null, null, cfToken)
                : new NXToySignInRequestOptionalBody(body.getEmail(), body.getSecurityToken(), body.getWebTicket(), cfToken);
    }

    /**
     * Shows the login selector with the login types the service info listed; the listener gets the
     * selector's answer (ToyLoginResult on a sign-in, the user-cancel code on back).
     */
    public void showDefaultLoginSelector(@NonNull Activity activity, @NonNull NPListener listener) {
        NXPLoginSelectDialogWrapper wrapper = new NXPLoginSelectDialogWrapper();
        wrapper.setResultListener(listener);
        wrapper.showLoginSelectDialog(activity, NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList(),
                NXToySessionManager.getInstance().getSession().getType());
    }

    /**
     * Shows the account menu of the signed-in user (sign out, change or link an account with the login types the
     * service info listed, login history); the listener gets the menu's one answer: a ToyLoginResult after a change
     * or link, SUCCESS after a sign-out, LOGIN_USER_CANCELED when the user closed it. Without a signed-in user the
     * listener gets TOYSERVER_AUTH_NOT_VALID.
     */
    public void showAccountMenu(@NonNull Activity activity, @NonNull NPListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not signed in"));
            return;
        }
        NXPAccountMenuDialogWrapper wrapper = new NXPAccountMenuDialogWrapper();
        wrapper.setResultListener(listener);
        wrapper.showAccountMenuDialog(activity, NXToyCommonPreferenceController.getInstance().getDefaultLoginTypeList(),
                session.getType());
    }

    /**
     * Signs in with what a provider answered (its login type, user id and token); it is kept as the
     * pending authentication info until the next one.
     */
    public void postSignInRequest(@NonNull NXPProviderAuthenticationInfo authInfo, @Nullable Activity activity,
                                  @NonNull NPListener listener) {
        pendingAuthenticationInfo = authInfo;
        if (authInfo instanceof NXPArenaProviderAuthenticationInfo) {
            NXToySignInRequestOptionalBody optionalBody = new NXToySignInRequestOptionalBody(authInfo.getEmail(),
                    ((NXPArenaProviderAuthenticationInfo) authInfo).getSecurityToken());
            signIn(authInfo.getLoginType(), authInfo.getProviderUserId(), authInfo.getAccessToken(), optionalBody, listener);
            return;
        }
        if (authInfo.getTicket() != null) {
            // a sign-in on the web login page: the ticket names the member
            signIn(authInfo.getLoginType(), authInfo.getProviderUserId(), authInfo.getAccessToken(),
                    new NXToySignInRequestOptionalBody(null, null, authInfo.getTicket()), listener);
            return;
        }
        if (!NXPService.getInstance().shouldUseArena2FA()) {
            signIn(authInfo.getLoginType(), authInfo.getProviderUserId(), authInfo.getAccessToken(), listener);
            return;
        }
        // the account's second factor first; its answer (NXPArenaProviderAuthenticationInfo) signs in
        if (otpProvider == null) otpProvider = new NXPArena2FAProvider();
        otpProvider.authenticateWithOtp(activity, authInfo, new NXPProviderAuthenticationListener() {
            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo checked) {
                if (checked instanceof NXPArenaProviderAuthenticationInfo) {
                    postSignInRequest(checked, activity, listener);
                } else {
                    signIn(checked.getLoginType(), checked.getProviderUserId(), checked.getAccessToken(), listener);
                }
            }

            @Override
            public void onFailure(@NonNull NXPAuthError error) {
                listener.onResult(new ToyLoginResult(error.errorCode, error.errorText, error.errorDetail));
            }
        });
    }

    /**
     * Reads the second factor of the Arena account behind a provider's answer; the listener gets an
     * NXToyGetUserSecurityInfoResult.
     */
    public void getArenaUserSecurityInfo(@NonNull Activity activity, @NonNull NXPProviderAuthenticationInfo authInfo,
                                         @NonNull NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetArenaUserSecurityInfoRequest(
                NXPIdentifierUtil.generateOtpAuthIdentifier(), NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                authInfo.getLoginType(), authInfo.getProviderUserId(), authInfo.getAccessToken(), null), listener::onResult);
    }

    /**
     * Reads the second factor of the Arena account of a platform user id (the user signed in
     * automatically); the listener gets an NXToyGetUserSecurityInfoResult.
     */
    public void getArenaUserSecurityInfo(@NonNull Activity activity, @NonNull String platformUserId,
                                         @NonNull NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXPGetArenaUserSecurityInfoRequest(
                NXPIdentifierUtil.generateOtpAuthIdentifier(), NXPIdentifierUtil.getOtpDeviceIdentifier(activity),
                NXToySessionManager.getInstance().getSession().getType(), null, null, platformUserId), listener::onResult);
    }

    /**
     * Sends the last provider's answer again (after the user passed what the server asked for); without
     * one the listener gets INVALID_ARGS. A sign-in held back for a Turnstile check shows the check's page
     * first and is sent again with its token; the page's failure (timeout, error, cancel) is the answer.
     */
    public void signInWithPendingAuthenticationInfo(@Nullable Activity activity, @NonNull NPListener listener) {
        TurnstileSignIn heldBack = turnstileSignIn;
        if (heldBack != null && activity != null) {
            turnstileSignIn = null;
            new NUITurnstile().showTurnstileDialog(activity, cfToken -> heldBack.send(cfToken, listener),
                    (code, message) -> listener.onResult(new ToyLoginResult(code, message, "")));
            return;
        }
        NXPProviderAuthenticationInfo authInfo = pendingAuthenticationInfo;
        if (authInfo == null) {
            listener.onResult(new ToyLoginResult(NXToyErrorCode.INVALID_ARGS.getCode(), "no pending sign-in", ""));
            return;
        }
        postSignInRequest(authInfo, activity, listener);
    }

    /**
     * Changes the signed-in user to the account of another login type, or links that login type to it: the
     * sign-in goes with the signed-in user's credential, so the server links a member it does not know yet to the
     * user's account (loginResultType Linked) or answers the member's own account (Changed). When a link's terms
     * are not all answered the terms screen asks for them; if the user does not agree, the listener gets the
     * screen's code with the linked result (the account menu then undoes the link).
     */
    public void changeAccount(@Nullable Activity activity, int loginType, @NonNull NPListener listener) {
        loginWithType(activity, loginType, result -> {
            ToyLoginResult.ResultSet signedIn = result instanceof ToyLoginResult ? ((ToyLoginResult) result).result : null;
            if (activity == null || result.errorCode != NXToyErrorCode.SUCCESS.getCode() || signedIn == null
                    || signedIn.loginResultType != NXPSignInResultType.Linked.value
                    || NXPTermsManager.getInstance().didCheckAllTerms(signedIn.termsAgree)) {
                listener.onResult(result);
                return;
            }
            List<NXToyTerm> terms = signedIn.termsAgree;
            NXPTermsManager.getInstance().goTermsAgree(activity, terms, false, null, termsResult -> {
                if (termsResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                            .setLoginTermsList(terms)
                            .build());
                } else {
                    result.errorCode = termsResult.errorCode;
                    result.errorText = termsResult.errorText;
                }
                listener.onResult(result);
            }, npToken -> NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setNpToken(npToken)
                    .build()));
        });
    }

    /**
     * Forgets this device's guest id, so that the next guest sign-in makes a new guest.
     */
    public void deleteGuestUserId() {
        NXToyCommonPreferenceController.getInstance().deleteUUID();
    }

    /**
     * Forgets the stored user on this device without asking the server.
     */
    public void deleteLocalCredential(@NonNull Context context) {
        NXToySessionManager.getInstance().onUpdateUser(null);
    }

    /**
     * Logs the user out at the provider of the login type; the listener, if any, gets the provider's
     * answer, or SUCCESS when the login type has no provider.
     */
    public void disconnectAuthProvider(int loginType, @Nullable final NPListener listener) {
        NPAuthPlugin provider = NXPProviderManager.getInstance().getProvider(loginType);
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        if (provider == null || context == null) {
            if (listener != null) listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
            return;
        }
        provider.logout(context, (code, message, bundle) -> {
            if (listener != null) listener.onResult(new NXToyResult(code, message));
        });
    }

    /**
     * The Arena account's password page, for a member whose password must be reset; the listener gets
     * SUCCESS when the page is closed.
     */
    public void showResetPasswordViewForSModeUser(@NonNull Activity activity, @NonNull NPListener listener) {
        showArenaAccountPage(activity, "/account/password/reset", listener);
    }

    /**
     * The Arena account's reactivation page, for an inactive member; the listener gets SUCCESS when the
     * page is closed.
     */
    public void showResetPasswordViewForNModeUser(@NonNull Activity activity, @NonNull NPListener listener) {
        showArenaAccountPage(activity, "/account/reactivate", listener);
    }

    private void showArenaAccountPage(@NonNull Activity activity, @NonNull String path, @NonNull NPListener listener) {
        String url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.ArenaFront) + path;
        NXBoardManager.getInstance().showWeb(activity, new NXPWebInfo(url), closeResult ->
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "")));
    }
}
