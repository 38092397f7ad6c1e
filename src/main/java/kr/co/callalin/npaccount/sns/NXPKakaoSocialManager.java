/*
 * Links the signed-in account to a Kakao player and exposes friend lists, invitations, message
 * settings and guild chat on top of a Kakao provider. Each public operation first checks that the
 * provider exists and supports connection, then chains asynchronous callbacks through the
 * provider, the request postman and, where needed, confirmation dialogs, and ends with one result
 * to the caller's listener. The shared state is the singleton's popup options, loaded from
 * preferences when the singleton is built and saved again by setOptions. validateKakaoConnection
 * is the common gate: it confirms a current Kakao player, optionally after a refresh, and asks the
 * server whether that player is linked to the session account, logging Kakao out when the server
 * answers INVALID_NPSN.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.store.NUIStore;
import com.callalin.platform.ui.store.model.NUIVendorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;
import com.callalin.platform.stat.NXPNXLog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPKakaoSocialManager {

    /**
     * Log type name passed to NXPNXLog by sendInviteLog; the three keys below and NXLOG_MARKET_ID
     * are the field names of the JSON object sent under it.
     */
    private final String NXLOG_KEY_KAKAO_INVITE = "TOY_KakaoInvite";
    private final String NXLOG_RECEIVER_MEMBER_KEY = "receiverkakaomemberkey";
    private final String NXLOG_SENDER_MEMBER_KEY = "senderkakaomemberkey";
    private final String NXLOG_SENDER_PLAYER_ID = "senderkakaoplayerid";
    private final String NXLOG_MARKET_ID = "marketid";
    /**
     * Market id values written under NXLOG_MARKET_ID; getMarketId picks one of these three
     * according to the store vendor type and adds none for any other vendor.
     */
    private final String NXLOG_STORE_TYPE_GOOGLE = "gps";
    private final String NXLOG_STORE_TYPE_ONE = "one";
    private final String NXLOG_STORE_TYPE_SAMSUNG = "sgs";

    /**
     * Popup settings read by showConnectPopup and showDisconnectPopup each time they run. The
     * field starts as a default NXPKakaoOptions, may be replaced by the stored JSON in the
     * constructor, and is replaced again by setOptions.
     */
    private NXPKakaoOptions options;

    /**
     * Private so the only instance is the one built by the Singleton holder on the first
     * getInstance call.
     */
    private NXPKakaoSocialManager() {
        options = new NXPKakaoOptions();

        // Restores the options that setOptions saved as JSON; an empty stored value keeps the
        // defaults created on the line above.
        String optionsData = NXToyCommonPreferenceController.getInstance().getKakaoOptions();
        if (NXStringUtil.isNotEmpty(optionsData)) {
            // A parse failure is printed and swallowed, so the default options stay in place and
            // building the singleton does not fail.
            try {
                options = NXJsonUtil.fromObject(optionsData, NXPKakaoOptions.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazy holder: the JVM initializes Singleton, and with it the constructor's preference read,
     * on the first call, and class initialization runs only once even when several threads make
     * that first call together.
     */
    public static NXPKakaoSocialManager getInstance() {
        return Singleton.instance;
    }

    /**
     * Initializes the provider with the activity and, when its callback fires, runs
     * validateKakaoConnection without refresh and with no listener. The initialize callback's code
     * is not checked, and the validation result goes nowhere, so the only visible effect is the
     * Kakao logout that validation performs when the server answers INVALID_NPSN.
     */
    public void startKakao(@NonNull final Activity activity) {
        NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        // A null provider means Kakao is not available in this build; this method then returns
        // without any callback.
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");
            return;
        }

        kakao.initialize(activity, (code, msg, bundle) -> {
            Context applicationContext = activity.getApplicationContext();
            validateKakaoConnection(applicationContext, kakao, false, null);
        });
    }

    /**
     * Returns the live object held in the field, so changes made to it are seen by later popups
     * but are written to preferences only when setOptions is called.
     */
    public @NonNull NXPKakaoOptions getOptions() {
        return options;
    }

    /**
     * The in-memory options are replaced before serializing, so popups use the new options even
     * when the JSON step below fails.
     */
    public void setOptions(@NonNull NXPKakaoOptions options) {
        this.options = options;

        String optionsData = "";
        // If serialization throws, the empty string is what gets stored and logged, while the
        // in-memory options keep the value just set.
        try {
            optionsData = NXJsonUtil.toJsonString(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToyLog.dd("setKakaoOptions options:" + optionsData);
        NXToyCommonPreferenceController.getInstance().setKakaoOptions(optionsData);
    }

    /**
     * False both when the provider is absent and when the provider reports no connection support;
     * the public operations below test these two cases separately so they can report UNSUPPORTED
     * or KAKAO_CONNECTION_NOT_SUPPORTED.
     */
    public boolean isConnectionSupported() {
        NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        return kakao != null && kakao.isConnectionSupported();
    }

    /**
     * Connects without game meta info: all four meta arguments are null, so the success path in
     * the full overload skips NXPGames.setMetaInfo.
     */
    public void connect(@NonNull final Activity activity, final NXPKakaoConnectionListener listener) {
        connect(activity, null, null, null, null, listener);
    }

    /**
     * Gates run in order: provider present, connection supported, session login type valid, login
     * type a main provider. Each failure reports once and returns. Past the gates, the flow is
     * validate with refresh, then on failure the connect popup, the interactive login, a server
     * link check and the link request, all ending in connectionListener.
     */
    public void connect(@NonNull final Activity activity,
                        final String worldId,
                        final String characterId,
                        final Map<String, String> meta,
                        final NXPGameMetaInfoListener metaInfoListener,
                        final NXPKakaoConnectionListener listener) {
        // The application context is used for locale strings and validation; the activity itself
        // is still captured because dialogs, login and logout need it.
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            // Unlike the read-only operations below, connect accepts a null listener, so every
            // report in this method checks it first.
            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        // The provider exists but cannot connect; this gets its own error code, though the same
        // not-supported text as the absent-provider case.
        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                               localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // The session's login type decides whether linking is allowed at all. An invalid type
        // reports TOYSERVER_AUTH_NOT_VALID with the connect-failed text.
        int loginType = NXToySessionManager.getInstance().getSession().getType();
        if (!NXToyLoginType.isValidLoginType(loginType)) {
            if (listener != null)
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                                                               localeManager.getString(R.string.npres_kakao_connect_failed)));
            return;
        }

        // A valid login type that is not a main provider type is treated as a guest account, which
        // cannot link an SNS account; the result carries a fixed English detail besides the
        // localized text.
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            if (listener != null) {
                NXPKakaoConnectionResult guestResult = new NXPKakaoConnectionResult();
                guestResult.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
                guestResult.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
                guestResult.errorDetail = "The guest account cannot use the SNS connection.";
                listener.onResult(guestResult);
            }
            return;
        }

        // Single exit for every outcome past the gates. The caller hears the result first; only on
        // SUCCESS, and only when at least one meta argument was given, is the game meta info sent
        // to NXPGames with the same activity.
        final NXPKakaoConnectionListener connectionListener = result -> {
            if (listener != null)
                listener.onResult(result);

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
                return;

            if (worldId != null || characterId != null || meta != null || metaInfoListener != null)
                NXPGames.getInstance().setMetaInfo(activity, worldId, characterId, meta, metaInfoListener);
        };
        // Receives the interactive login result. A failure is reported with a canceled or failed
        // text chosen by the code, and the provider's message kept as the error detail; nothing is
        // sent to the server in that case.
        final NPAuthListener authListener = (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (code == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {
                    connectionListener.onResult(new NXPKakaoConnectionResult(code,
                                                                             localeManager.getString(R.string.npres_kakao_connect_canceled),
                                                                             msg));
                } else {
                    connectionListener.onResult(new NXPKakaoConnectionResult(code,
                                                                             localeManager.getString(R.string.npres_kakao_connect_failed),
                                                                             msg));
                }
                return;
            }

            // Bundle keys filled by the provider on a successful login. The player id goes to the
            // server checks, while member key and access token only travel on to linkKakaoIDtoNPSN
            // and into the result.
            final String playerId = bundle.getString("KEY_ID");
            final String memberKey = bundle.getString("KEY_MEMBER_KEY");
            final String accessToken = bundle.getString("KEY_ACCESSTOKEN");

            int providerType = NXToyLoginType.LoginTypeKakao.getValue();
            // Asks the server whether this Kakao player may be linked to the session account
            // before linking it. INVALID_NPSN opens the reconnect popup, any other failure logs
            // out and reports, and SUCCESS links at once.
            NXToyValidateLinkMemIDtoNPSNRequest request = new NXToyValidateLinkMemIDtoNPSNRequest(providerType, playerId);
            NXToyRequestPostman.getInstance().postRequest(request, memberKeyToNpsnResult -> {
                if (memberKeyToNpsnResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    // On INVALID_NPSN the user decides: confirm goes on to link anyway, cancel
                    // logs out of Kakao and reports the popup's KAKAO_LOGIN_CANCELED result
                    // through connectionListener.
                    showReconnectPopup(activity, reconnectPopupResult -> {
                        if (reconnectPopupResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // Logging out right after the login means a declined link leaves no
                            // Kakao session behind; the logout callback is null, so its outcome is
                            // not awaited.
                            kakao.logout(activity, null);
                            NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                            connectionResult.errorCode = reconnectPopupResult.errorCode;
                            connectionResult.errorText = reconnectPopupResult.errorText;
                            connectionResult.errorDetail = reconnectPopupResult.errorDetail;
                            connectionListener.onResult(connectionResult);
                            return;
                        }
                        linkKakaoIDtoNPSN(activity, kakao, playerId, memberKey, accessToken, connectionListener);
                    });
                } else if (memberKeyToNpsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The server's error code, text and detail are copied field by field into a
                    // connection result, since the listener expects NXPKakaoConnectionResult
                    // rather than the postman's result type.
                    kakao.logout(activity, null);
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.errorCode = memberKeyToNpsnResult.errorCode;
                    connectionResult.errorText = memberKeyToNpsnResult.errorText;
                    connectionResult.errorDetail = memberKeyToNpsnResult.errorDetail;
                    connectionListener.onResult(connectionResult);
                } else {
                    linkKakaoIDtoNPSN(activity, kakao, playerId, memberKey, accessToken, connectionListener);
                }
            });
        };

        // Starts the flow by validating with a refresh. An already linked player gets SUCCESS
        // straight away, with no popup and no login; any failure, whether not connected, not
        // linked or a server error, leads to the connect popup and then the interactive login.
        validateKakaoConnection(applicationContext, kakao, true, result -> {
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                connectionListener.onResult(result);
                return;
            }

            // A canceled popup ends the flow with KAKAO_LOGIN_CANCELED; when the options disable
            // the popup, showConnectPopup reports SUCCESS at once and login starts without asking.
            showConnectPopup(activity, popupResult -> {
                if (popupResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.errorCode = popupResult.errorCode;
                    connectionResult.errorText = popupResult.errorText;
                    connectionResult.errorDetail = popupResult.errorDetail;
                    connectionListener.onResult(connectionResult);
                    return;
                }
                // Login result is handled by authListener above, which carries on to the server
                // check and the link request.
                kakao.login(activity, authListener);
            });
        });
    }

    /**
     * Sends the link request for the logged-in Kakao player. On failure it logs out of Kakao and
     * reports the server error; on success it shows a toast and reports the ids, with npsn and
     * guid taken from the session rather than from the server reply.
     */
    private void linkKakaoIDtoNPSN(@NonNull final Activity activity,
                                   @NonNull final NXPKakao kakao,
                                   final String playerId,
                                   final String memberKey,
                                   final String accessToken,
                                   final NXPKakaoConnectionListener listener) {
        NXToyLinkKakaoIDtoNPSNRequest request = new NXToyLinkKakaoIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(),
                                                                                  playerId,
                                                                                  memberKey);
        // Every failure here undoes the Kakao login, so a link that did not happen leaves no Kakao
        // session behind.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                kakao.logout(activity, null);

                if (listener != null) {
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.errorCode = result.errorCode;
                    connectionResult.errorText = result.errorText;
                    connectionResult.errorDetail = result.errorDetail;
                    listener.onResult(connectionResult);
                }
                return;
            }

            Context applicationContext = activity.getApplicationContext();
            NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
            // The success toast is shown before the listener is called, and also when the listener
            // is null.
            NXToastUtil.show(applicationContext, localeManager.getString(R.string.npres_kakao_connect_success), Toast.LENGTH_SHORT);

            if (listener != null) {
                NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                // npsn is the session user id parsed as a long, and 0 when that id is null or
                // empty; a user id of "12345" gives npsn 12345 and guid "12345".
                String guid = NXToySessionManager.getInstance().getSession().getUserId();
                connectionResult.result.npsn = NXStringUtil.isNullOrEmpty(guid) ? 0 : Long.parseLong(guid);
                connectionResult.result.guid = guid;
                connectionResult.result.playerId = playerId;
                connectionResult.result.memberKey = memberKey;
                connectionResult.result.accessToken = accessToken;
                listener.onResult(connectionResult);
            }
        });
    }

    /**
     * Runs inside runOnUiThread so the dialog is built on the main thread whatever thread the
     * caller's callback runs on. A popup disabled in options answers SUCCESS at once, so the flow
     * continues to login without asking.
     */
    private void showConnectPopup(@NonNull final Activity activity, @NonNull final NPListener listener) {
        activity.runOnUiThread(() -> {
            NXPKakaoOptions.PopupOptions popupOptions = options.getConnectPopupOptions();
            if (!popupOptions.isEnabled()) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                return;
            }

            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

            String title = popupOptions.getTitle();
            String message = popupOptions.getMessage();
            // A blank title or message in the options falls back to the localized default, so
            // options can change one text and keep the other.
            if (NXStringUtil.isNullOrBlank(title))
                title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
            if (NXStringUtil.isNullOrBlank(message))
                message = localeManager.getString(R.string.npres_kakao_connect_popup_message);

            String negative = localeManager.getString(R.string.npres_cancel);
            String positive = localeManager.getString(R.string.confirm);

            // Cancel reports KAKAO_LOGIN_CANCELED with the canceled text; connect copies this code
            // and text into its result unchanged.
            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),
                                                      localeManager.getString(R.string.npres_kakao_connect_canceled)));
                }
            };
            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            };

            // Only these two button listeners call the listener; nothing in this method reports a
            // result when the dialog closes any other way.
            NUIAlertDialog popup = new NUIAlertDialog(activity);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.setNegativeButton(negative, cancelListener);
            popup.setPositiveButton(positive, confirmListener);
            popup.show();
        });
    }

    /**
     * Same dialog and result codes as showConnectPopup, but it ignores the options and is always
     * shown, with the reconnect message under the connect title.
     */
    private void showReconnectPopup(@NonNull final Activity activity, @NonNull final NPListener listener) {
        activity.runOnUiThread(() -> {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

            String title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
            String message = localeManager.getString(R.string.npres_kakao_reconnect_popup_message);
            String negative = localeManager.getString(R.string.npres_cancel);
            String positive = localeManager.getString(R.string.confirm);

            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),
                                                      localeManager.getString(R.string.npres_kakao_connect_canceled)));
                }
            };
            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            };

            NUIAlertDialog popup = new NUIAlertDialog(activity);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.setNegativeButton(negative, cancelListener);
            popup.setPositiveButton(positive, confirmListener);
            popup.show();
        });
    }

    /**
     * Unlinks the Kakao player from the account. After the two support gates, a provider that is
     * not connected counts as already disconnected; otherwise the user confirms, Kakao logs out,
     * and the server drops the link.
     */
    public void disconnect(@NonNull final Activity activity, final NPListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            // Results here carry the DisconnectKakao request tag so a caller sharing one listener
            // can tell which request answered.
            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                                                  errorDetail,
                                                  "",
                                                  NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                  errorDetail,
                                                  "",
                                                  NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // Not connected is reported as SUCCESS with no popup and no server call, so calling
        // disconnect twice gives the same answer.
        if (!kakao.isConnected()) {
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(),
                                                  "",
                                                  "",
                                                  NXToyRequestTag.DisconnectKakao.getValue()));
            return;
        }

        // A canceled popup, KAKAO_LOGOUT_CANCELED, is passed to the caller unchanged and nothing
        // is logged out or unlinked.
        showDisconnectPopup(activity, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(result);
                return;
            }

            // The member key is read before logout so the unlink request uses the key of the
            // session being ended.
            final String memberKey = kakao.getCurrentMemberKey();
            // The logout callback's code is not checked; the unlink request is sent whatever
            // logout reports.
            kakao.logout(applicationContext, (code, msg, bundle) -> {
                int providerType = NXToyLoginType.LoginTypeKakao.getValue();
                // The unlink request is keyed by member key, while the validation requests send
                // the player id.
                NXToyUnlinkMemIDtoNPSNRequest request = new NXToyUnlinkMemIDtoNPSNRequest(providerType, memberKey);
                NXToyRequestPostman.getInstance().postRequest(request, memberKeyToNpsnResult -> {
                    if (memberKeyToNpsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener != null)
                            listener.onResult(new NXToyResult(memberKeyToNpsnResult.errorCode,
                                                              memberKeyToNpsnResult.errorText,
                                                              memberKeyToNpsnResult.errorDetail,
                                                              NXToyRequestTag.DisconnectKakao.getValue()));
                        return;
                    }

                    // The success toast comes only after the server confirms the unlink, and is
                    // shown even when the listener is null.
                    NXToastUtil.show(applicationContext,
                                     localeManager.getString(R.string.npres_kakao_disconnect_success),
                                     Toast.LENGTH_SHORT);

                    if (listener != null)
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(),
                                                          "",
                                                          "",
                                                          NXToyRequestTag.DisconnectKakao.getValue()));
                });
            });
        });
    }

    /**
     * Works like showConnectPopup but reads the disconnect popup options; a disabled popup answers
     * SUCCESS with the DisconnectKakao tag so disconnect goes straight to logout.
     */
    private void showDisconnectPopup(@NonNull final Activity activity, @NonNull final NPListener listener) {
        activity.runOnUiThread(() -> {
            NXPKakaoOptions.PopupOptions popupOptions = options.getDisconnectPopupOptions();
            if (!popupOptions.isEnabled()) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                return;
            }

            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

            String title = popupOptions.getTitle();
            String message = popupOptions.getMessage();
            // A blank title or message falls back to the localized disconnect texts, independently
            // of each other.
            if (NXStringUtil.isNullOrBlank(title))
                title = localeManager.getString(R.string.npres_kakao_disconnect_popup_title);
            if (NXStringUtil.isNullOrBlank(message))
                message = localeManager.getString(R.string.npres_kakao_disconnect_popup_message);

            String negative = localeManager.getString(R.string.npres_cancel);
            String positive = localeManager.getString(R.string.confirm);

            // Cancel reports KAKAO_LOGOUT_CANCELED with the disconnect-canceled text, which
            // disconnect hands to its caller as is.
            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(),
                                                      localeManager.getString(R.string.npres_kakao_disconnect_canceled),
                                                      "",
                                                      NXToyRequestTag.DisconnectKakao.getValue()));
                }
            };
            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(),
                                                      "",
                                                      "",
                                                      NXToyRequestTag.DisconnectKakao.getValue()));
                }
            };

            NUIAlertDialog popup = new NUIAlertDialog(activity);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.setNegativeButton(negative, cancelListener);
            popup.setPositiveButton(positive, confirmListener);
            popup.show();
        });
    }

    /**
     * Reports whether the Kakao player is linked. Not connected and INVALID_NPSN are answers, not
     * errors: they come back as a default result with isConnected unset. Only other failures carry
     * an error code.
     */
    public void getConnectionStatus(@NonNull Context context, @NonNull final NXPKakaoConnectionStatusListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            return;
        }

        if (!kakao.isConnectionSupported()) {
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                 localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // The refresh gives the provider a fresh view of the player before the server is asked.
        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                // KAKAO_NOT_CONNECTED from the refresh returns a default-constructed result, the
                // same one the switch below leaves for its not-connected cases.
                if (code == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                    listener.onResult(new NXPKakaoConnectionStatusResult());
                    return;
                }
                // Other refresh failures use the user-info failure text and keep the provider
                // message as the detail.
                listener.onResult(new NXPKakaoConnectionStatusResult(code,
                                                                     localeManager.getString(R.string.npres_get_userinfo_fail),
                                                                     msg));
                return;
            }

            // Passing false avoids a second refresh right after the one above; validation then
            // checks only the cached player id and asks the server.
            validateKakaoConnection(applicationContext, kakao, false, result -> {
                NXPKakaoConnectionStatusResult connectionStatusResult = new NXPKakaoConnectionStatusResult();
                // The int code is turned into the enum so the cases below can be matched with a
                // switch.
                NXToyErrorCode errorCode = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
                switch (errorCode) {
                    case SUCCESS:
                        connectionStatusResult.result.isConnected = true;
                        break;
                    case KAKAO_NOT_CONNECTED:
                    case INVALID_NPSN:
                        // not connected: reported as success with isConnected left false
                        break;
                    // Any other failure, including server errors, copies code, text and detail
                    // into the status result.
                    default:
                        connectionStatusResult.errorCode = result.errorCode;
                        connectionStatusResult.errorText = result.errorText;
                        connectionStatusResult.errorDetail = result.errorDetail;
                        break;
                }

                listener.onResult(connectionStatusResult);
            });
        });
    }

    /**
     * Fetches the player's profile from the provider, then checks with validation, without
     * refresh, that the player is linked. The profile bundle from the first callback is used to
     * build the result only when that check succeeds.
     */
    public void getUserInfo(@NonNull Activity activity, @NonNull final NXPKakaoUserInfoListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            return;
        }

        if (!kakao.isConnectionSupported()) {
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                         localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.getUserInfo(applicationContext, (code, msg, bundle) -> {
            // A provider failure is reported before any server call, with the user-info failure
            // text and the provider message as detail.
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXPKakaoUserInfoResult(code,
                                                             localeManager.getString(R.string.npres_get_userinfo_fail),
                                                             msg));
                return;
            }

            validateKakaoConnection(applicationContext, kakao, false, result -> {
                // Validation errors, including INVALID_NPSN, are copied field by field, since the
                // listener expects a user-info result type.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoUserInfoResult kakaoUserInfoResult = new NXPKakaoUserInfoResult();
                    kakaoUserInfoResult.errorCode = result.errorCode;
                    kakaoUserInfoResult.errorText = result.errorText;
                    kakaoUserInfoResult.errorDetail = result.errorDetail;
                    listener.onResult(kakaoUserInfoResult);
                    return;
                }

                // The session user id supplies both guid and npsn through initKakaoUserInfo: "987"
                // gives guid "987" and npsn 987, while an empty id gives guid "" and npsn 0.
                String guid = NXToySessionManager.getInstance().getSession().getUserId();
                NXPKakaoUserInfoResult kakaoUserInfoResult = new NXPKakaoUserInfoResult();
                kakaoUserInfoResult.result = makeKakaoUserInfo(bundle, guid);
                listener.onResult(kakaoUserInfoResult);
            });
        });
    }

    /**
     * Lists the player's Kakao friends that are linked to accounts, with their game meta info. The
     * chain is provider friend list, then link validation, then one server lookup of npsns for all
     * friends, then processFriendsResult for filtering and meta info.
     */
    public void getFriends(@NonNull Context context, @NonNull final NXPKakaoFriendsListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            // Results here carry the GetKakaoFriends tag so they can be told apart from
            // getInvitableFriends results.
            String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                                                        errorDetail,
                                                        "",
                                                        NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        if (!kakao.isConnectionSupported()) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                        localeManager.getString(R.string.npres_kakao_not_supported_error),
                                                        "",
                                                        NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        kakao.getFriends(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                String errorText;
                // A user who is not on KakaoTalk gets a dedicated text; any other provider failure
                // gets the generic friend-failure text, with the provider message kept as detail.
                if (code == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode())
                    errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                else
                    errorText = localeManager.getString(R.string.npres_get_friend_failed);

                listener.onResult(new NXPKakaoFriendsResult(code, errorText, msg, NXToyRequestTag.GetKakaoFriends.getValue()));
                return;
            }

            validateKakaoConnection(applicationContext, kakao, false, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoFriendsResult kakaoFriendsResult = new NXPKakaoFriendsResult();
                    kakaoFriendsResult.errorCode = result.errorCode;
                    kakaoFriendsResult.errorDetail = result.errorDetail;
                    kakaoFriendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                    // Not connected is reported with the friend-failure text; other validation
                    // errors keep the server's text.
                    if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode())
                        kakaoFriendsResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                    else
                        kakaoFriendsResult.errorText = result.errorText;
                    listener.onResult(kakaoFriendsResult);
                    return;
                }

                // A missing or empty provider list returns a success with an empty friends list
                // and skips the server lookup; totalCount and hasNext keep their default values in
                // this case.
                ArrayList<Bundle> resultList = bundle.getParcelableArrayList("KEY_FRIEND_LIST");
                if (resultList == null || resultList.isEmpty()) {
                    NXPKakaoFriendsResult kakaoFriendsResult = new NXPKakaoFriendsResult();
                    kakaoFriendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                    kakaoFriendsResult.result.friends = new ArrayList<>();
                    listener.onResult(kakaoFriendsResult);
                    return;
                }

                // The player ids under KEY_ID are collected in provider order and sent in one
                // request, so the server answers for the whole list at once.
                List<String> memberKeyList = new ArrayList<>();
                for (Bundle item : resultList)
                    memberKeyList.add(item.getString("KEY_ID"));

                NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(NXToyLoginType.LoginTypeKakao.getValue(), memberKeyList);
                NXToyRequestPostman.getInstance().postRequest(request, memberKeyToNpsnResult -> {
                    if (memberKeyToNpsnResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(new NXPKakaoFriendsResult(memberKeyToNpsnResult.errorCode,
                                                                    memberKeyToNpsnResult.errorText,
                                                                    memberKeyToNpsnResult.errorDetail,
                                                                    NXToyRequestTag.GetKakaoFriends.getValue()));
                        return;
                    }

                    // The cast expects the postman to hand back the result type of
                    // NXToyGetNPSNsRequest; the original provider bundles go along for the npsn
                    // matching.
                    processFriendsResult(applicationContext, resultList, (NXToyNPSNsResult) memberKeyToNpsnResult, listener);
                });
            });
        });
    }

    /**
     * Keeps only the friends that the server maps to at least one npsn and attaches game meta info
     * to them. With friends A, B and C and linkWithSNS {A:[10, 11], B:[]}, only A is kept, with
     * npsn 10.
     */
    private void processFriendsResult(Context context,
                                      List<Bundle> friends,
                                      NXToyNPSNsResult npsnResult,
                                      final NXPKakaoFriendsListener listener) {
        Map<String, List<Long>> linkWithSNS = npsnResult.result.linkWithSNS;
        List<Long> npsnList = npsnResult.result.npSNs;

        NXPKakaoFriendsResult result = new NXPKakaoFriendsResult();
        result.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

        // The npSNs list is used here only for its size, which must equal the number of friends;
        // the matching itself goes through linkWithSNS by player id. A null map, a null list or a
        // size mismatch fails the whole call with KAKAO_GET_FRIENDS_FAILED.
        if (linkWithSNS == null || npsnList == null || npsnList.size() != friends.size()) {
            String errorDetail = NXToyLocaleManager.getInstance(context).getString(R.string.npres_mismatch_friend_size);
            result.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
            result.errorText = errorDetail;
            listener.onResult(result);
            return;
        }

        ArrayList<NXPKakaoFriendInfo> localFriends = new ArrayList<>();
        List<String> npsnStringList = new ArrayList<>();

        for (Bundle friend : friends) {
            final String playerId = friend.getString("KEY_ID");
            // Friends missing from the map, or mapped to an empty list, are dropped; when several
            // npsns are listed only the first is used.
            List<Long> npsns = linkWithSNS.get(playerId);
            if (npsns == null || npsns.isEmpty())
                continue;

            // The npsn is turned into a string both to fill guid and npsn through
            // initKakaoUserInfo and to key the meta-info request; 10L becomes "10".
            String npsnString = String.valueOf(npsns.get(0));
            NXPKakaoFriendInfo friendInfo = makeKakaoFriendInfo(friend, npsnString);

            localFriends.add(friendInfo);
            npsnStringList.add(npsnString);
        }

        // No linked friends: a success with an empty list, zero count and no next page, and no
        // meta-info request.
        if (localFriends.isEmpty()) {
            result.result.friends = localFriends;
            result.result.totalCount = 0;
            result.result.hasNext = false;
            listener.onResult(result);
            return;
        }

        // One meta-info request covers every kept npsn. The same result object is filled in the
        // callback; on failure it returns with the error copied and its friends list not filled.
        NXPGames.getInstance().getMetaInfoListByNpsns(context, npsnStringList, gamesResult -> {
            if (gamesResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                result.errorCode = gamesResult.errorCode;
                result.errorText = gamesResult.errorText;
                result.errorDetail = gamesResult.errorDetail;
                listener.onResult(result);
                return;
            }

            // totalCount counts the linked friends kept, not every provider friend, and there is
            // no paging here, so hasNext is false.
            result.result.friends = localFriends;
            result.result.totalCount = localFriends.size();
            result.result.hasNext = false;

            Map<String, List<NXPGameMetaInfo>> metaInfoPerNpsn = gamesResult.result.contents;
            // Without a contents map the friends are returned with metaList left unset.
            if (metaInfoPerNpsn == null) {
                listener.onResult(result);
                return;
            }

            // Keys are npsn strings. String.valueOf of the long parsed from npsnString gives back
            // the same text, as "10" to 10L to "10", so each friend finds its entry; a friend with
            // no entry gets null.
            for (NXPKakaoFriendInfo friendInfo : result.result.friends) {
                friendInfo.metaList = metaInfoPerNpsn.get(String.valueOf(friendInfo.npsn));
            }

            listener.onResult(result);
        });
    }

    /**
     * Returns one page of friends who can be invited, straight from the provider after link
     * validation, with no npsn lookup; offset and limit are passed to the provider as given.
     */
    public void getInvitableFriends(@NonNull Context context,
                                    final int offset,
                                    final int limit,
                                    @NonNull final NXPKakaoFriendsListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            // Results here carry the GetKakaoInvitableFriends tag rather than GetKakaoFriends.
            String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                                                        errorDetail,
                                                        "",
                                                        NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
            return;
        }

        if (!kakao.isConnectionSupported()) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                        localeManager.getString(R.string.npres_kakao_not_supported_error),
                                                        "",
                                                        NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
            return;
        }

        kakao.getInvitableFriends(applicationContext, offset, limit, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                String errorText;
                // Same text choice as getFriends: a dedicated text for a user not on KakaoTalk,
                // the generic friend-failure text otherwise.
                if (code == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode())
                    errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                else
                    errorText = localeManager.getString(R.string.npres_get_friend_failed);

                listener.onResult(new NXPKakaoFriendsResult(code,
                                                            errorText,
                                                            msg,
                                                            NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
                return;
            }

            validateKakaoConnection(applicationContext, kakao, false, result -> {
                // Validation errors follow getFriends: not connected gets the friend-failure text,
                // others keep the server's text, with the invitable request tag.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoFriendsResult kakaoFriendsResult = new NXPKakaoFriendsResult();
                    kakaoFriendsResult.errorCode = result.errorCode;
                    kakaoFriendsResult.errorDetail = result.errorDetail;
                    kakaoFriendsResult.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
                    if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode())
                        kakaoFriendsResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                    else
                        kakaoFriendsResult.errorText = result.errorText;

                    listener.onResult(kakaoFriendsResult);
                    return;
                }

                ArrayList<Bundle> resultList = bundle.getParcelableArrayList("KEY_FRIEND_LIST");

                NXPKakaoFriendsResult kakaoFriendsResult = new NXPKakaoFriendsResult();
                kakaoFriendsResult.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
                // totalCount comes from the provider bundle, 0 if absent, and hasNext compares the
                // end of this page with it: offset 20, limit 10 and a total of 35 give 30 < 35, so
                // true; a total of 30 gives false.
                kakaoFriendsResult.result.totalCount = bundle.getInt("KEY_INVITABLE_FRIENDS_COUNT", 0);
                kakaoFriendsResult.result.hasNext = (offset + limit) < kakaoFriendsResult.result.totalCount;
                kakaoFriendsResult.result.friends = new ArrayList<>();
                // A missing or empty list leaves an empty friends list while totalCount and
                // hasNext still come from the bundle.
                if (resultList != null && !resultList.isEmpty()) {
                    for (Bundle item : resultList) {
                        // Invitable friends have no npsn, so each gets guid "" and npsn 0 from
                        // initKakaoUserInfo.
                        NXPKakaoFriendInfo friendInfo = makeKakaoFriendInfo(item, null);
                        kakaoFriendsResult.result.friends.add(friendInfo);
                    }
                }

                listener.onResult(kakaoFriendsResult);
            });
        });
    }

    /**
     * Opens the provider's message-settings screen for a linked player and reports whether
     * messages are allowed. Validation runs with a refresh first; a player that is not linked
     * never reaches the screen.
     */
    public void showKakaoMessageSettings(@NonNull final Activity activity, final NXPKakaoMessageSettingsListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                    localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        validateKakaoConnection(applicationContext, kakao, true, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener == null)
                    return;

                // Not connected and user-info failure get the settings-failure text; other errors
                // keep the validation text. Despite its name, errorDetail goes into errorText,
                // while errorDetail keeps the validation detail.
                String errorDetail = result.errorText;
                if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                    result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode())
                    errorDetail = localeManager.getString(R.string.npres_kakao_message_settings_failed);

                NXPKakaoMessageSettingsResult settingsResult = new NXPKakaoMessageSettingsResult();
                settingsResult.errorCode = result.errorCode;
                settingsResult.errorText = errorDetail;
                settingsResult.errorDetail = result.errorDetail;
                listener.onResult(settingsResult);
                return;
            }

            // The listener null check sits inside the callback, so the settings screen still opens
            // for a caller that passes no listener.
            kakao.showKakaoMessageSettings(activity, (code, msg, bundle) -> {
                if (listener == null)
                    return;

                if (code != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorDetail;
                    // A user not on KakaoTalk gets a dedicated text; every other failure gets the
                    // settings-failure text, with the provider message as detail.
                    if (code == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode())
                        errorDetail = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                    else
                        errorDetail = localeManager.getString(R.string.npres_kakao_message_settings_failed);

                    listener.onResult(new NXPKakaoMessageSettingsResult(code, errorDetail, msg));
                    return;
                }

                NXPKakaoMessageSettingsResult messageSettingsResult = new NXPKakaoMessageSettingsResult();
                // The outcome is read from the provider bundle; a missing key reads as false
                // through Bundle.getBoolean's default.
                messageSettingsResult.result.isAllowedMessage = bundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
                listener.onResult(messageSettingsResult);
            });
        });
    }

    /**
     * Sends a template invitation to one Kakao member after validating with a refresh. Success
     * logs the invite, shows a toast and reports; a failure shows an explanatory dialog and
     * reports only after the user confirms it.
     */
    public void sendInviteMessage(@NonNull final Activity activity,
                                  @NonNull final String receiverMemberKey,
                                  @NonNull final String templateId,
                                  @NonNull final Map<String, String> templateArgs,
                                  final NPListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                                                  errorDetail,
                                                  "",
                                                  NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                  errorDetail,
                                                  "",
                                                  NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        // The refresh makes sure the sender is current before the message goes out; a failed check
        // stops before anything is sent.
        validateKakaoConnection(applicationContext, kakao, true, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener == null)
                    return;

                // Not connected and user-info failure are reported with the invite-failure text
                // and an empty detail.
                if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                    result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                    String errorDetail = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
                    listener.onResult(new NXToyResult(result.errorCode,
                                                      errorDetail,
                                                      "",
                                                      NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    return;
                }

                // Other validation errors are passed on as they are, after setting the invite
                // request tag on the result object that validation produced.
                result.requestTag = NXToyRequestTag.SendKakaoInviteMessage.getValue();
                listener.onResult(result);
                return;
            }

            kakao.sendInviteMessage(receiverMemberKey, templateId, templateArgs, (code, msg, bundle) -> {
                // The receiver name starts as "" for a null bundle; Bundle.getString returns null
                // when KEY_PERSON_NAME is missing.
                String receiverName = "";
                if (bundle != null)
                    receiverName = bundle.getString("KEY_PERSON_NAME");

                if (code == NXToyErrorCode.SUCCESS.getCode()) {
                    // On success the invite is logged first, with sender ids read from the
                    // provider at this moment, then the toast, then the listener.
                    sendInviteLog(kakao, receiverMemberKey);

                    String successMessage = localeManager.getString(R.string.npres_kakao_send_invite_message_success);
                    // The localized success text is a format string filled with the receiver name.
                    successMessage = String.format(successMessage, receiverName);
                    NXToastUtil.show(applicationContext, successMessage, Toast.LENGTH_SHORT);

                    if (listener != null)
                        listener.onResult(new NXToyResult(code, "", "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    return;
                }

                String title;
                String message;
                // Picks the dialog text by error code; only the setting-disabled message is filled
                // with the receiver name, and unknown codes get the generic invite-failure title
                // and message.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(code)) {
                    case KAKAO_MESSAGE_SETTING_DISABLE:
                        title = localeManager.getString(R.string.npres_kakao_message_setting_disable_title);
                        message = localeManager.getString(R.string.npres_kakao_message_setting_disable_message);
                        message = String.format(message, receiverName);
                        break;
                    case KAKAO_EXCEED_DAILY_USAGE:
                        title = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_title);
                        message = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_message);
                        break;
                    case KAKAO_EXCEED_MONTHLY_USAGE:
                        title = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_title);
                        message = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_message);
                        break;
                    default:
                        title = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_title);
                        message = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_message);
                        break;
                }

                // The error reaches the listener only after the user confirms the dialog, with a
                // second mapping for errorText: KAKAO_EXCEED_MONTHLY_USAGE shows the monthly
                // dialog but reports the shared exceed-usage text, and KAKAO_NOT_KAKAOTALK_USER
                // gets the generic dialog but its own text.
                showAlertDialog(activity, title, message, dialogResult -> {
                    String errorDetail;
                    switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(code)) {
                        case KAKAO_MESSAGE_SETTING_DISABLE:
                            errorDetail = localeManager.getString(R.string.npres_kakao_message_setting_disable);
                            break;
                        case KAKAO_EXCEED_DAILY_USAGE:
                        case KAKAO_EXCEED_MONTHLY_USAGE:
                            errorDetail = localeManager.getString(R.string.npres_kakao_exceed_invite_usage);
                            break;
                        case KAKAO_NOT_KAKAOTALK_USER:
                            errorDetail = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                            break;
                        default:
                            errorDetail = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
                            break;
                    }
                    if (listener != null)
                        listener.onResult(new NXToyResult(code, errorDetail, msg, NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                });
            });
        });
    }

    /**
     * Builds the invite log from the receiver key and the sender's current member key and player
     * id, adds a market id when the store vendor maps to one, and sends it as JSON under the
     * invite log key.
     */
    private void sendInviteLog(@NonNull NXPKakao kakao, String receiverMemberKey) {
        String senderPlayerId = kakao.getCurrentPlayerId();
        String senderMemberKey = kakao.getCurrentMemberKey();

        Map<String, String> inviteLog = new HashMap<>();
        inviteLog.put(NXLOG_RECEIVER_MEMBER_KEY, receiverMemberKey);
        inviteLog.put(NXLOG_SENDER_MEMBER_KEY, senderMemberKey);
        inviteLog.put(NXLOG_SENDER_PLAYER_ID, senderPlayerId);

        String marketId = getMarketId();
        if (marketId != null)
            inviteLog.put(NXLOG_MARKET_ID, marketId);

        NXPNXLog.INSTANCE.sendNXLog(NXLOG_KEY_KAKAO_INVITE, NXJsonUtil.toJsonString(inviteLog));
    }

    /**
     * Maps the store vendor type to a market id; a null vendor or any vendor other than ONE,
     * SAMSUNG and GOOGLE gives null, and sendInviteLog then leaves the field out.
     */
    private String getMarketId() {
        NUIVendorType vendorType = NUIStore.Companion.getVendorType();
        if (vendorType == null)
            return null;

        switch (vendorType) {
            case ONE:
                return NXLOG_STORE_TYPE_ONE;
            case SAMSUNG:
                return NXLOG_STORE_TYPE_SAMSUNG;
            case GOOGLE:
                return NXLOG_STORE_TYPE_GOOGLE;
            default:
                break;
        }
        return null;
    }

    /**
     * A one-button dialog used only to tell the user about a failure. Confirm always reports
     * SUCCESS; callers use that call only as the signal to send their own result.
     */
    private void showAlertDialog(@NonNull final Activity activity,
                                 final String title,
                                 final String message,
                                 @NonNull final NPListener listener) {
        activity.runOnUiThread(() -> {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

            String positive = localeManager.getString(R.string.confirm);

            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            };

            NUIAlertDialog popup = new NUIAlertDialog(activity);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.setPositiveButton(positive, confirmListener);
            popup.show();
        });
    }

    /**
     * Asks for consent to nickname use before guild chat actions. When the provider already
     * records agreement for this session user and Kakao account, it answers SUCCESS at once on the
     * calling thread. Otherwise a dialog decides: confirm records agreement first, cancel reports
     * KAKAO_NICKNAME_AGREEMENT_CANCELED and records nothing, so the dialog returns next time.
     */
    private void showNicknameAgreementPopup(@NonNull final Activity activity,
                                            @NonNull final NXPKakao kakao,
                                            final String guidAccountId,
                                            @NonNull final NPAuthListener listener) {
        // The session user id is read once, before the dialog, and the same value is used both for
        // the check and for recording agreement.
        String guid = NXToySessionManager.getInstance().getSession().getUserId();
        if (kakao.isNicknameUsageAgreed(guid, guidAccountId)) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            return;
        }

        activity.runOnUiThread(() -> {
            final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

            String title = localeManager.getString(R.string.npres_kakao_nickname_agreement_title);
            String message = localeManager.getString(R.string.npres_kakao_nickname_agreement_message);
            String positive = localeManager.getString(R.string.npres_kakao_nickname_agreement_confirm);
            String negative = localeManager.getString(R.string.npres_cancel);

            NUIClickListener cancelListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    listener.onResult(NXToyErrorCode.KAKAO_NICKNAME_AGREEMENT_CANCELED.getCode(), "", null);
                }
            };
            NUIClickListener confirmListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(View v) {
                    // Agreement is stored before SUCCESS is reported, so a later call with the
                    // same guid and account id skips the dialog.
                    kakao.setNicknameUsageAgreed(guid, guidAccountId);
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            };

            NUIAlertDialog popup = new NUIAlertDialog(activity);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.setNegativeButton(negative, cancelListener);
            popup.setPositiveButton(positive, confirmListener);
            popup.show();
        });
    }

    /**
     * Creates a guild chat. The local player is refreshed first to get the Kakao account id sent
     * with the request, nickname consent is asked next, and then the private overload posts the
     * create request with one guild chat agreement retry allowed.
     */
    public void createGuildChat(@NonNull final Activity activity,
                                @NonNull final String guildId,
                                @NonNull final String guildName,
                                @NonNull final String nickname,
                                @Nullable final String worldId,
                                @Nullable final String guildImgUrl,
                                @Nullable final String guildDesc,
                                @Nullable final String profileImgUrl,
                                @Nullable final NXPCreateKakaoGuildChatListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                    localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                // A refresh failure stops before any dialog, with the create-failed text and the
                // provider message as detail.
                if (listener != null)
                    listener.onResult(new NXPCreateKakaoGuildChatResult(code,
                                                                        localeManager.getString(R.string.npres_kakao_create_guild_chat_failed),
                                                                        msg));
                return;
            }

            // The account id from the refresh bundle identifies the member in the nickname check
            // and in the create request.
            final String guidAccountId = bundle.getString("KEY_ID");

            showNicknameAgreementPopup(activity, kakao, guidAccountId, (code1, msg1, bundle1) -> {
                // Declined nickname consent is reported with the nickname-canceled text; the
                // create request is not sent.
                if (code1 != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null)
                        listener.onResult(new NXPCreateKakaoGuildChatResult(code1,
                                                                            localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled),
                                                                            msg1));
                    return;
                }

                // true lets the private overload open the guild chat agreement screen once if the
                // server answers KAKAO_SERVER_NO_PERMISSION.
                createGuildChat(activity,
                                kakao,
                                guildId,
                                guidAccountId,
                                guildName,
                                nickname,
                                worldId,
                                guildImgUrl,
                                guildDesc,
                                profileImgUrl,
                                true,
                                listener);
            });
        });
    }

    /**
     * Posts the create request. When showGuildChatAgreement is set and the server answers
     * KAKAO_SERVER_NO_PERMISSION, the provider's agreement screen opens and, on success, this
     * method runs again with the flag cleared, so there is at most one agreement screen and one
     * retry; a second refusal goes to the error dialog.
     */
    private void createGuildChat(final Activity activity,
                                 final NXPKakao kakao,
                                 final String guildId,
                                 final String guidAccountId,
                                 final String guildName,
                                 final String nickname,
                                 final String worldId,
                                 final String guildImgUrl,
                                 final String guildDesc,
                                 final String profileImgUrl,
                                 final boolean showGuildChatAgreement,
                                 final NXPCreateKakaoGuildChatListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        // The request constructor takes guildName before guidAccountId, unlike the public method's
        // parameter order, so the arguments must follow this order.
        NXPCreateKakaoGuildChatRequest request = new NXPCreateKakaoGuildChatRequest(guildId,
                                                                                    guildName,
                                                                                    guidAccountId,
                                                                                    nickname,
                                                                                    worldId,
                                                                                    guildImgUrl,
                                                                                    guildDesc,
                                                                                    profileImgUrl);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (showGuildChatAgreement &&
                result.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                kakao.showGuildChatAgreement(activity, (code, msg, bundle) -> {
                    // A failed agreement step reports its code, with a dedicated text when the
                    // user canceled the agreement and the create-failed text otherwise.
                    if (code != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener == null)
                            return;

                        String errorDetail;
                        if (code == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode())
                            errorDetail = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        else
                            errorDetail = localeManager.getString(R.string.npres_kakao_create_guild_chat_failed);

                        NXPCreateKakaoGuildChatResult createResult = new NXPCreateKakaoGuildChatResult();
                        createResult.errorCode = code;
                        createResult.errorText = errorDetail;
                        createResult.errorDetail = msg;
                        listener.onResult(createResult);
                        return;
                    }

                    // Retries with false so a second KAKAO_SERVER_NO_PERMISSION ends in the error
                    // dialog instead of another agreement screen.
                    createGuildChat(activity,
                                    kakao,
                                    guildId,
                                    guidAccountId,
                                    guildName,
                                    nickname,
                                    worldId,
                                    guildImgUrl,
                                    guildDesc,
                                    profileImgUrl,
                                    false,
                                    listener);
                });
                return;
            }

            // The cast expects the postman to return the create result type. INVALID_NPSN is
            // reported at once, without the error dialog.
            NXPCreateKakaoGuildChatResult createResult = (NXPCreateKakaoGuildChatResult) result;
            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                if (listener != null)
                    listener.onResult(createResult);
                return;
            }

            // Any other failure shows the server's error text in a dialog, and the result reaches
            // the listener only after the user confirms it.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                String title = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                showAlertDialog(activity, title, result.errorText, dialogResult -> {
                    if (listener != null)
                        listener.onResult(createResult);
                });
                return;
            }

            if (listener != null) {
                // Success results have their text and detail cleared, so a caller sees empty
                // strings rather than whatever the server sent.
                createResult.errorText = "";
                createResult.errorDetail = "";
                listener.onResult(createResult);
            }
        });
    }

    /**
     * Joins a guild chat using the same steps as createGuildChat: refresh for the account id,
     * nickname consent, then the private overload with one agreement retry allowed.
     */
    public void joinGuildChat(@NonNull final Activity activity,
                              @NonNull final String guildId,
                              @NonNull final String nickname,
                              @Nullable final String worldId,
                              @Nullable final String profileImgUrl,
                              @Nullable final NPListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                  localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                // A refresh failure is reported with the join-failed text and the provider message
                // as detail.
                if (listener != null)
                    listener.onResult(new NXPJoinKakaoGuildChatResult(code,
                                                                      localeManager.getString(R.string.npres_kakao_join_guild_chat_failed),
                                                                      msg));
                return;
            }

            final String guidAccountId = bundle.getString("KEY_ID");

            // Declined nickname consent stops here with the nickname-canceled text; no join
            // request is sent.
            showNicknameAgreementPopup(activity, kakao, guidAccountId, (code1, msg1, bundle1) -> {
                if (code1 != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null)
                        listener.onResult(new NXPJoinKakaoGuildChatResult(code1,
                                                                          localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled),
                                                                          msg1));
                    return;
                }

                joinGuildChat(activity,
                              kakao,
                              guildId,
                              guidAccountId,
                              nickname,
                              worldId,
                              profileImgUrl,
                              true,
                              listener);
            });
        });
    }

    /**
     * Posts the join request, handling results like the private createGuildChat: at most one
     * agreement screen and one retry, INVALID_NPSN passed on directly, other failures after an
     * error dialog, and success texts cleared. The server result is passed on without a cast.
     */
    private void joinGuildChat(final Activity activity,
                               final NXPKakao kakao,
                               final String guildId,
                               final String guidAccountId,
                               final String nickname,
                               final String worldId,
                               final String profileImgUrl,
                               final boolean showGuildChatAgreement,
                               final NPListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        NXPJoinKakaoGuildChatRequest request = new NXPJoinKakaoGuildChatRequest(guidAccountId,
                                                                                guildId,
                                                                                nickname,
                                                                                worldId,
                                                                                profileImgUrl);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (showGuildChatAgreement &&
                result.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                kakao.showGuildChatAgreement(activity, (code, msg, bundle) -> {
                    if (code != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener == null)
                            return;

                        String errorDetail;
                        // A canceled agreement gets its dedicated text; any other agreement
                        // failure gets the join-failed text.
                        if (code == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode())
                            errorDetail = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        else
                            errorDetail = localeManager.getString(R.string.npres_kakao_join_guild_chat_failed);

                        NXToyResult joinResult = new NXPJoinKakaoGuildChatResult();
                        joinResult.errorCode = code;
                        joinResult.errorText = errorDetail;
                        joinResult.errorDetail = msg;
                        listener.onResult(joinResult);
                        return;
                    }

                    // The flag is false on the retry, so a second KAKAO_SERVER_NO_PERMISSION
                    // reaches the error dialog instead of another agreement screen.
                    joinGuildChat(activity, kakao, guildId, guidAccountId, nickname, worldId, profileImgUrl, false, listener);
                });
                return;
            }

            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                if (listener != null)
                    listener.onResult(result);
                return;
            }

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                String title = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                // The server text is shown first, and the unchanged result goes to the listener
                // only after the user confirms.
                showAlertDialog(activity, title, result.errorText, dialogResult -> {
                    if (listener != null)
                        listener.onResult(result);
                });
                return;
            }

            if (listener != null) {
                result.errorText = "";
                result.errorDetail = "";
                listener.onResult(result);
            }
        });
    }

    /**
     * Leaves a guild chat without dialogs, which is why a plain Context is enough: refresh for the
     * account id, post the request, and pass the server result on with its texts cleared on
     * success. There is no nickname consent or agreement retry here.
     */
    public void leaveGuildChat(@NonNull Context context,
                               @NonNull final String guildId,
                               @Nullable final String worldId,
                               @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                   localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            // A refresh failure is reported with the leave-failed text, and no request is sent.
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(new NXPLeaveKakaoGuildChatResult(code,
                                                                       localeManager.getString(R.string.npres_kakao_leave_guild_chat_failed),
                                                                       msg));
                return;
            }

            // The account id from the refresh identifies the member leaving; guildId and worldId
            // are sent as given, and worldId may be null.
            final String guidAccountId = bundle.getString("KEY_ID");
            NXPLeaveKakaoGuildChatRequest request = new NXPLeaveKakaoGuildChatRequest(guidAccountId,
                                                                                      guildId,
                                                                                      worldId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Deletes a guild chat by the same steps as leaveGuildChat: refresh for the account id, post
     * the delete request, and pass the server result on with its texts cleared on success.
     */
    public void deleteGuildChat(@NonNull Context context,
                                @NonNull final String guildId,
                                @Nullable final String worldId,
                                @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                    localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            // A refresh failure is reported with the delete-failed text, and no request is sent.
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(new NXPDeleteKakaoGuildChatResult(code,
                                                                        localeManager.getString(R.string.npres_kakao_delete_guild_chat_failed),
                                                                        msg));
                return;
            }

            final String guidAccountId = bundle.getString("KEY_ID");
            NXPDeleteKakaoGuildChatRequest request = new NXPDeleteKakaoGuildChatRequest(guidAccountId,
                                                                                        guildId,
                                                                                        worldId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Updates the player's guild chat nickname and profile image: refresh for the account id, post
     * the update request, and pass the result on with its texts cleared on success; there are no
     * dialogs.
     */
    public void updateGuildChatProfile(@NonNull Context context,
                                       @NonNull final String guildId,
                                       @NonNull final String nickname,
                                       @Nullable final String worldId,
                                       @Nullable final String profileImgUrl,
                                       @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                           localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(code,
                                                                               localeManager.getString(R.string.npres_kakao_update_guild_chat_profile_failed),
                                                                               msg));
                return;
            }

            // The account id from the refresh goes first in the request, followed by the guild,
            // the new nickname and the optional world and profile image.
            final String guidAccountId = bundle.getString("KEY_ID");
            NXPUpdateKakaoGuildChatProfileRequest request = new NXPUpdateKakaoGuildChatProfileRequest(guidAccountId,
                                                                                                      guildId,
                                                                                                      nickname,
                                                                                                      worldId,
                                                                                                      profileImgUrl);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Posts a plain feed message with an optional icon to a guild chat: refresh for the account
     * id, post the request, and pass the server result on, with its texts cleared on success.
     */
    public void sendGuildChatFeedMessage(@NonNull Context context,
                                         @NonNull final String guildId,
                                         @NonNull final String message,
                                         @Nullable final String iconImgUrl,
                                         @Nullable final String worldId,
                                         @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                             localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            // A refresh failure uses the send-message-failed text, which
            // sendGuildChatTemplateMessage uses as well.
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(code,
                                                                                 localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed),
                                                                                 msg));
                return;
            }

            final String guidAccountId = bundle.getString("KEY_ID");
            NXPSendFeedMessageToKakaoGuildChatRequest request = new NXPSendFeedMessageToKakaoGuildChatRequest(guidAccountId,
                                                                                                              guildId,
                                                                                                              message,
                                                                                                              iconImgUrl,
                                                                                                              worldId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Posts a template message to a guild chat; templateArgs may be null and is passed to the
     * request unchanged. The steps and result handling match sendGuildChatFeedMessage.
     */
    public void sendGuildChatTemplateMessage(@NonNull Context context,
                                             @NonNull final String guildId,
                                             @NonNull final String templateId,
                                             @Nullable final Map<String, String> templateArgs,
                                             @Nullable final String worldId,
                                             @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                                 localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(code,
                                                                                     localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed),
                                                                                     msg));
                return;
            }

            final String guidAccountId = bundle.getString("KEY_ID");
            NXPSendTemplateMessageToKakaoGuildChatRequest request = new NXPSendTemplateMessageToKakaoGuildChatRequest(guidAccountId,
                                                                                                                      guildId,
                                                                                                                      templateId,
                                                                                                                      templateArgs,
                                                                                                                      worldId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Removes a member, given by npsn, from a guild chat. The caller's account id from the refresh
     * goes with the target npsn so the server can check who is removing whom; results are passed
     * on with texts cleared on success.
     */
    public void removeGuildChatUser(@NonNull Context context,
                                    @NonNull final String npsn,
                                    @NonNull final String guildId,
                                    @Nullable final String worldId,
                                    @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.UNSUPPORTED.getCode(), errorDetail));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                                        localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        kakao.refreshLocalPlayer(applicationContext, (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null)
                    listener.onResult(new NXPRemoveKakaoGuildChatUserResult(code,
                                                                            localeManager.getString(R.string.npres_kakao_remove_guild_chat_user_failed),
                                                                            msg));
                return;
            }

            // The request takes the caller's account id first, then the npsn of the member to
            // remove.
            final String guidAccountId = bundle.getString("KEY_ID");
            NXPKickFromKakaoGuildChatRequest request = new NXPKickFromKakaoGuildChatRequest(guidAccountId,
                                                                                            npsn,
                                                                                            guildId,
                                                                                            worldId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Opens the KakaoTalk chatting tab. Only the provider's local connection state is checked,
     * with no server validation, and unlike disconnect a missing connection is an error here,
     * KAKAO_NOT_CONNECTED.
     */
    public void openKakaoTalkChattingTab(@NonNull Activity activity, @Nullable final NPListener listener) {
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());

        final NXPKakao kakao = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakao)) {
            ToyLog.d("kakao is not supported.");

            if (listener != null) {
                String errorDetail = localeManager.getString(R.string.npres_kakao_not_supported_error);
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                                                  errorDetail,
                                                  "",
                                                  NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        if (!kakao.isConnectionSupported()) {
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                                                  localeManager.getString(R.string.npres_kakao_not_supported_error),
                                                  "",
                                                  NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            return;
        }

        if (!kakao.isConnected()) {
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(),
                                                  localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed),
                                                  "",
                                                  NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            return;
        }

        // The listener null check sits inside the callback, so the tab still opens for callers
        // that pass no listener.
        kakao.openKakaoTalkChattingTab(activity, (code, msg, bundle) -> {
            if (listener == null)
                return;

            // The result is built from the provider's code and message, and errorText is set only
            // on failure, so a success result keeps the default errorText.
            NXToyResult result = new NXToyResult();
            result.errorCode = code;
            result.errorDetail = msg;
            result.requestTag = NXToyRequestTag.OpenKakaoTalkChattingTab.getValue();

            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                result.errorText = localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed);
            }

            listener.onResult(result);
        });
    }

    /**
     * Shared link check. It confirms a current Kakao player, either by a provider refresh or by
     * the cached player id, then asks the server whether that player id is linked to the session
     * account. Success reports the ids and access token; INVALID_NPSN also logs out of Kakao. The
     * listener may be null, as startKakao passes.
     */
    private void validateKakaoConnection(@NonNull final Context applicationContext,
                                         @NonNull final NXPKakao kakao,
                                         boolean refresh,
                                         final NXPKakaoConnectionListener listener) {
        // One callback serves both paths below: the provider calls it after a refresh, or this
        // method calls it directly with a null bundle, which is why it ignores its bundle.
        final NPAuthListener kakaoAuthListener = (code, msg, bundle) -> {
            if (code != NXToyErrorCode.SUCCESS.getCode()) {
                // A player that is not connected, or a failed refresh, is reported with the
                // user-info failure text before any server call.
                if (listener != null) {
                    NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
                    listener.onResult(new NXPKakaoConnectionResult(code,
                                                                   localeManager.getString(R.string.npres_get_userinfo_fail),
                                                                   msg));
                }
                return;
            }

            // The ids come from the provider's current state rather than from the bundle, so they
            // are the same whether or not a refresh ran.
            String playerId = kakao.getCurrentPlayerId();
            String memberKey = kakao.getCurrentMemberKey();
            // Only the player id is sent to the server; the member key and access token go into
            // the result.
            NXToyValidateNPSNtoLinkMemIDRequest request = new NXToyValidateNPSNtoLinkMemIDRequest(NXToyLoginType.LoginTypeKakao.getValue(),
                                                                                                  playerId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Only INVALID_NPSN logs out of Kakao, so a player the server does not accept
                    // is also disconnected locally; other server errors leave the Kakao session in
                    // place.
                    if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode())
                        kakao.logout(applicationContext, null);

                    if (listener != null) {
                        NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                        connectionResult.errorCode = result.errorCode;
                        connectionResult.errorText = result.errorText;
                        connectionResult.errorDetail = result.errorDetail;
                        listener.onResult(connectionResult);
                    }
                    return;
                }

                if (listener != null) {
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    String guid = NXToySessionManager.getInstance().getSession().getUserId();
                    // npsn and guid come from the session user id, not from the server reply:
                    // "12345" gives npsn 12345, and an empty id gives 0.
                    connectionResult.result.npsn = NXStringUtil.isNullOrEmpty(guid) ? 0 : Long.parseLong(guid);
                    connectionResult.result.guid = guid;
                    connectionResult.result.playerId = playerId;
                    connectionResult.result.memberKey = memberKey;
                    connectionResult.result.accessToken = kakao.getAccessToken();
                    listener.onResult(connectionResult);
                }
            });
        };

        // With refresh, the provider reloads the player and its result code drives
        // kakaoAuthListener.
        if (refresh) {
            kakao.refreshLocalPlayer(applicationContext, kakaoAuthListener);
            return;
        }

        // Without refresh there is no provider round trip: an empty cached player id gives
        // KAKAO_NOT_CONNECTED, and any other id goes straight on to the server check.
        String playerId = kakao.getCurrentPlayerId();
        if (NXStringUtil.isNullOrEmpty(playerId))
            kakaoAuthListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "", null);
        else
            kakaoAuthListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
    }

    /**
     * Builds a user info from a provider bundle; npsn is the session user id string supplied by
     * getUserInfo.
     */
    private NXPKakaoUserInfo makeKakaoUserInfo(@NonNull Bundle playerInfo, String npsn) {
        NXPKakaoUserInfo result = new NXPKakaoUserInfo();
        initKakaoUserInfo(result, playerInfo, npsn);
        return result;
    }

    /**
     * NXPKakaoFriendInfo extends NXPKakaoUserInfo, so the same initializer fills it; npsn is null
     * for invitable friends.
     */
    private NXPKakaoFriendInfo makeKakaoFriendInfo(@NonNull Bundle friendInfo, @Nullable String npsn) {
        NXPKakaoFriendInfo result = new NXPKakaoFriendInfo();
        initKakaoUserInfo(result, friendInfo, npsn);
        return result;
    }

    /**
     * Missing bundle keys use Bundle's defaults: null for strings, false for booleans and 0 for
     * ints. An npsn of "42" gives guid "42" and npsn 42, while null gives guid "" and npsn 0.
     */
    private void initKakaoUserInfo(NXPKakaoUserInfo baseUserInfo, @NonNull Bundle userInfo, @Nullable String npsn) {
        baseUserInfo.guid = NXStringUtil.getOrEmpty(npsn);
        baseUserInfo.npsn = NXStringUtil.isNotEmpty(npsn) ? Long.parseLong(npsn) : 0;
        baseUserInfo.playerId = userInfo.getString("KEY_ID");
        baseUserInfo.memberKey = userInfo.getString("KEY_MEMBER_KEY");
        baseUserInfo.nickname = userInfo.getString("KEY_PERSON_NAME");
        baseUserInfo.profileImageUrl = userInfo.getString("KEY_PROFILE_IMAGE_URL");
        baseUserInfo.thumbnailImageUrl = userInfo.getString("KEY_PICTURE_URL");
        baseUserInfo.isAllowedMessage = userInfo.getBoolean("KEY_IS_ALLOWED_MESSAGE");
        baseUserInfo.remainingInviteCount = userInfo.getInt("KEY_REMAINING_INVITE_COUNT");
        baseUserInfo.remainingGroupMessageCount = userInfo.getInt("KEY_REMAINING_GROUP_MESSAGE_COUNT");
        baseUserInfo.accessToken = userInfo.getString("KEY_ACCESSTOKEN");
    }

    /**
     * Provider presence is the only test here; connection support is checked separately by each
     * caller.
     */
    private boolean isKakaoNotSupported(NXPKakao kakao) {
        return kakao == null;
    }

    /**
     * Holder class whose static field is set when the class is first initialized, which happens on
     * the first getInstance call.
     */
    private static class Singleton {
        private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();
    }
}
