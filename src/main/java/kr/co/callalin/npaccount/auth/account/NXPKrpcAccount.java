/*
 * Deletes the signed-in membership account through a chain of asynchronous steps and supplies the
 * confirmation-alert texts, several of them asked for in the ko_KR locale. delete rejects sessions
 * that are not main-provider logins. If the service setting disallows this deletion, it stops with
 * an explanatory dialog. Otherwise it loads the user's joined game lists and shows the
 * confirmation alert. On confirmation, deleteAccount fetches an encrypted token, opens the
 * provider's membership unregister page with that token and the stored member access code, and
 * afterwards checks the user's status to decide whether deletion happened.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXApplicationUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.npaccount.services.NXPService;

public class NXPKrpcAccount implements Account, AccountDeletionAlertInfo {

    private final Context applicationContext;
    private final NXPStringResourceReader stringResourceReader;
    private final NXToyAuthManager authManager;
    private final NXToySession session;

    public NXPKrpcAccount(
            @NonNull Context context,
            @NonNull NXPStringResourceReader stringResourceReader,
            @NonNull NXToyAuthManager authManager,
            @NonNull NXToySession session) {
        // Keeps the application context rather than the caller's, so no activity is held. It is
        // used only for the app name in getDescription.
        this.applicationContext = context.getApplicationContext();
        this.stringResourceReader = stringResourceReader;
        this.authManager = authManager;
        this.session = session;
    }

    @Override
    public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
        // Captured by the later lambdas and reused for the status request once the unregister page
        // returns.
        final int type = session.getType();
        if (!NXToyLoginType.isMainProviderType(type)) {
            String errorMessage = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);

            callback.onResult(new NXPAuthError(
                    AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value,
                    errorMessage,
                    errorMessage));

            return;
        }

        // When the service setting disallows deletion, the flow ends in a dialog whose confirm
        // button reports the not-supported error with the same text.
        if (!NXPService.getInstance().canDeleteKRPCAccount()) {
            final String message = stringResourceReader.getString(R.string.npres_not_support_delete_nexon_account_message);

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setMessage(message);
            dialog.setPositiveButton(stringResourceReader.getString(R.string.confirm), v ->
                    callback.onResult(new NXPAuthError(
                            AuthErrorCode.NexonAccountWithdrawalNotSupported.value,
                            message,
                            message)));

            dialog.show();
            return;
        }

        authManager.getServiceListByUser(type, result -> {
            NXPGetJoinServiceListByNpsnResult joinServiceListByNpsnResult = (NXPGetJoinServiceListByNpsnResult) result;
            if (joinServiceListByNpsnResult.errorCode != AuthErrorCode.Success.value) {
                String msg = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                callback.onResult(new NXPAuthError(joinServiceListByNpsnResult.errorCode, msg, msg));

                return;
            }

            authManager.showAlertForAccountDeletion(
                    activity,
                    joinServiceListByNpsnResult.result.mobileList,
                    joinServiceListByNpsnResult.result.pcList,
                    this,
                    new AlertDialogCallback() {
                        @Override
                        public void onClickPositiveButton() {
                            deleteAccount(activity, type, callback);
                        }

                        @Override
                        public void onClickNegativeButton() {
                            // The cancel message asks for the ko_KR locale code, matching the
                            // other Korean-locale getters below.
                            String msg = stringResourceReader.getString(
                                    R.string.npres_account_deletion_cancel_message,
                                    NXLocale.LOCALE.KO_KR.getLocaleCode());

                            callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, msg, msg));
                        }
                    });
        });
    }

    private void deleteAccount(@NonNull Activity activity,
                               int type,
                               @NonNull AccountDeletionCallback callback) {
        NXPGetEncryptTokenByNexonSNRequest request = new NXPGetEncryptTokenByNexonSNRequest();
        NXToyRequestPostman.getInstance().postRequest(request, encryptTokenByNexonSNResult -> {
            // A failed token request passes the server's error straight on and never opens the
            // page.
            if (encryptTokenByNexonSNResult.errorCode != AuthErrorCode.Success.value) {
                callback.onResult(
                        new NXPAuthError(
                                encryptTokenByNexonSNResult.errorCode,
                                encryptTokenByNexonSNResult.errorText,
                                encryptTokenByNexonSNResult.errorDetail));
                return;
            }

            NXPGetEncryptTokenByNexonSNResult result = (NXPGetEncryptTokenByNexonSNResult) encryptTokenByNexonSNResult;
            // The token's encrypt field and the member access code from common preferences are
            // both non-null parameters of showAccountDeletionPage.
            showAccountDeletionPage(
                    activity,
                    result.result.encrypt,
                    NXToyCommonPreferenceController.getInstance().getNkMemberAccessCode(),
                    () -> {
                        // The unregister page's own result is ignored, so the outcome depends only
                        // on this status lookup, run with the login type captured in delete.
                        NXPGetNexonUserStatusRequest getNexonUserStatusRequest = new NXPGetNexonUserStatusRequest(type);
                        NXToyRequestPostman.getInstance().postRequest(getNexonUserStatusRequest, getNexonUserStatusResult -> {
                            // A successful status lookup means the account still exists
                            if (getNexonUserStatusResult.errorCode == AuthErrorCode.Success.value) {
                                // An account that still exists is reported under the
                                // failed-unregister code with the generic request-failed text, not
                                // the server's text.
                                String msg = stringResourceReader.getString(R.string.npres_request_failed);
                                callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountFailed.value, msg, msg));

                                return;
                            }

                            // Only a withdrawn membership counts as a completed deletion; a lookup
                            // that failed for other reasons passes its error on.
                            if (getNexonUserStatusResult.errorCode != AuthErrorCode.WithdrawalProcessingByTheUser.value) {
                                callback.onResult(new NXPAuthError(getNexonUserStatusResult.errorCode,
                                        getNexonUserStatusResult.errorText, getNexonUserStatusResult.errorDetail));
                                return;
                            }

                            // A null result tells the caller the deletion succeeded.
                            callback.onResult(null);
                        });
                    });
        });
    }

    private void showAccountDeletionPage(@NonNull Activity activity,
                                         @NonNull String appCrypt,
                                         @NonNull String memberAccessCode,
                                         @NonNull Runnable action) {
        // The provider is looked up by the NXCom login type value. instanceof is false for null,
        // so a missing provider also falls through to the exception below.
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        if (authPlugin instanceof NPNexonCom) {
            ((NPNexonCom) authPlugin).unregisterNexonMembership(
                    activity,
                    appCrypt,
                    memberAccessCode,
                    result -> action.run());

            return;
        }

        // This is thrown inside the token-request callback, after the server call has already
        // succeeded.
        throw new RuntimeException("Nexon Auth Provider not found.");
    }

    @NonNull
    @Override
    public String getTitle() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_title);
    }

    @NonNull
    @Override
    public String getDescription() {
        // String.format fills the header template with the application's label read through
        // applicationContext.
        return String.format(
                stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_message),
                NXApplicationUtil.getApplicationName(applicationContext));
    }

    @NonNull
    @Override
    public String getWarningText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_header_warning_message);
    }

    @NonNull
    @Override
    public String getQuestionText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_message);
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_footer_highlighted_message);
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        return stringResourceReader.getString(R.string.npres_withdrawal_confirm_play_list_description);
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        // This getter and the two after it pass the ko_KR locale code to the reader rather than
        // using its default locale.
        return stringResourceReader.getString(
                R.string.npres_account_deletion_alert_play_game_list,
                NXLocale.LOCALE.KO_KR.getLocaleCode());
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        return stringResourceReader.getString(
                R.string.confirm,
                NXLocale.LOCALE.KO_KR.getLocaleCode());
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return stringResourceReader.getString(
                R.string.npres_cancel,
                NXLocale.LOCALE.KO_KR.getLocaleCode());
    }
}
