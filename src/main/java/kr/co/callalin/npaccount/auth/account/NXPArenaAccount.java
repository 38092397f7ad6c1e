/*
 * Deletes the signed-in account through a chain of asynchronous steps and also supplies the texts
 * for the deletion confirmation alert. delete checks the session's login type, loads the user's
 * joined mobile and PC game lists, then shows an alert built from this object's getters.
 * Confirming posts a deletion request. When the server answers that the account cannot be deleted
 * directly, a second dialog offers to open a customer-center web page. Results go to
 * AccountDeletionCallback: null on success, an NXPAuthError otherwise.
 */
package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;
import kr.co.callalin.npaccount.listener.AlertDialogCallback;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPArenaAccount implements Account, AccountDeletionAlertInfo {

    private final NXPStringResourceReader stringResourceReader;
    private final NXToyAuthManager authManager;
    private final NXToySession session;

    public NXPArenaAccount(
            @NonNull NXPStringResourceReader stringResourceReader,
            @NonNull NXToyAuthManager authManager,
            @NonNull NXToySession session) {

        this.stringResourceReader = stringResourceReader;
        this.authManager = authManager;
        this.session = session;
    }

    @Override
    public void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback) {
        int loginType = session.getType();

        // Only main-provider logins go on. Guest or logged-out sessions end here with the same
        // localized text as both message and detail.
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            String msg = stringResourceReader.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
            callback.onResult(new NXPAuthError(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, msg, msg));

            return;
        }

        authManager.getServiceListByUser(loginType, result -> {
            // The cast relies on getServiceListByUser returning this result type, and result is
            // read only after errorCode shows success.
            NXPGetJoinServiceListByNpsnResult joinServiceListByNpsnResult = (NXPGetJoinServiceListByNpsnResult) result;
            if (joinServiceListByNpsnResult.errorCode != AuthErrorCode.Success.value) {
                String msg = stringResourceReader.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                callback.onResult(new NXPAuthError(joinServiceListByNpsnResult.errorCode, msg, msg));

                return;
            }

            // Passing this as the alert info makes the alert's texts come from the getters at the
            // end of this class.
            authManager.showAlertForAccountDeletion(
                    activity,
                    joinServiceListByNpsnResult.result.mobileList,
                    joinServiceListByNpsnResult.result.pcList,
                    this,
                    new AlertDialogCallback() {
                        @Override
                        public void onClickPositiveButton() {
                            requestAccountDeletion(activity, callback);
                        }

                        @Override
                        public void onClickNegativeButton() {
                            callback.onResult(createCancelError());
                        }
                    });
        });
    }

    /**
     * Shared by both negative buttons and by the dialog's cancel listener, so every way of backing
     * out reports the same cancel code and text.
     */
    private NXPAuthError createCancelError() {
        String msg = stringResourceReader.getString(R.string.npres_account_deletion_cancel_message);

        return new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, msg, msg);
    }

    private void requestAccountDeletion(@NonNull Activity activity,
                                        @NonNull AccountDeletionCallback callback) {
        NXPDeleteAccountRequest request = new NXPDeleteAccountRequest();
        // Three outcomes. Success reports null. Any error other than CanNotDeleteGlobalAccount is
        // passed on with the server's text and detail. That one code opens the customer-center
        // prompt.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode == AuthErrorCode.Success.value) {
                callback.onResult(null);
                return;
            }

            if (result.errorCode != AuthErrorCode.CanNotDeleteGlobalAccount.value) {
                callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));

                return;
            }

            // The cast happens only for CanNotDeleteGlobalAccount, whose result carries the
            // customer-center address.
            NXPToyDeleteAccountResult deleteResult = (NXPToyDeleteAccountResult) result;
            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setMessage(stringResourceReader.getString(R.string.npres_global_account_deletion_cs_alert_message));
            dialog.setPositiveButton(stringResourceReader.getString(R.string.npres_continue), v -> {
                // getOrDefault uses a built-in address when the server's csUrl is missing.
                String csUrlString = NXStringUtil.getOrDefault(deleteResult.result.csUrl, "https://support.example");

                if (!csUrlString.startsWith("https://") && !csUrlString.startsWith("http://")) {
                    csUrlString = "https://" + csUrlString;
                }

                showArenaCSPage(activity, csUrlString, callback);
            });

            dialog.setNegativeButton(stringResourceReader.getString(R.string.npres_cancel),
                    v -> callback.onResult(createCancelError()));

            // Dismissing by back or outside touch reports the cancel error as well, so the caller
            // still gets a result.
            dialog.setOnCancelListener(dialog1 -> callback.onResult(createCancelError()));
            dialog.show();
        });
    }

    private void showArenaCSPage(Activity activity,
                                 String csUrlString,
                                 @NonNull AccountDeletionCallback callback) {
        NXPWebInfo webInfo = new NXPWebInfo(csUrlString);
        webInfo.setTitle(stringResourceReader.getString(R.string.npres_customer_center));

        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo, true);
        // Closing the page always reports the page-closed error, never success, because no
        // deletion happens in this flow.
        dialog.setCloseListener(nxToyCloseResult ->
                callback.onResult(new NXPAuthError(AuthErrorCode.ArenaCSPageClosed.value, "Arena CS page closed", "Arena CS page closed")));

        dialog.showDialog(activity, "NXPWebDialog");
    }

    @NonNull
    @Override
    public String getTitle() {
        // getTitle and getHighlightedText return the same resource.
        return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
    }

    @NonNull
    @Override
    public String getDescription() {
        return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_description);
    }

    @NonNull
    @Override
    public String getQuestionText() {
        return stringResourceReader.getString(R.string.npres_global_account_deletion_alert_question_message);
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        return stringResourceReader.getString(R.string.npres_global_account_deletion_word);
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        // The update-interval and warning texts are blank for this account type.
        return "";
    }

    @NonNull
    @Override
    public String getWarningText() {
        return "";
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        return stringResourceReader.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        return stringResourceReader.getString(R.string.confirm);
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return stringResourceReader.getString(R.string.npres_cancel);
    }
}
