/*
 * A sign-in dialog that collects an account id and password, verifies them with a server request
 * and reports the outcome to a registered authentication listener. createView builds the login
 * view, wires the text watchers and the button callbacks, and reads the prefilled id and the
 * sign-up flag from the arguments. The sign-in button reads the password into a char array, clears
 * the field and hands both to signIn. signIn checks the input and posts one of two requests chosen
 * by the sign-up flag. Its reply either reports success and closes the dialog, or goes to
 * handleSignInError. Results and button events are dropped when the listener or event handler has
 * not been set.
 */
package kr.co.callalin.android.sns.nxcom.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.util.NUILoginUtilKt;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.Arrays;

import kr.co.callalin.android.sns.nxcom.NXPNexonComEventDelegate;
import kr.co.callalin.android.sns.nxcom.ui.view.NUINexonLoginView;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.npaccount.auth.request.NXPValidateNXLoginRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNexonSNByNXKLoginRequest;
import kr.co.callalin.npaccount.auth.result.NXPValidateNXLoginResult;
import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPNXComSignInDialog extends NPDialogBase {
    public static final String TAG = "NXPNXComSignInDialog";

    /**
     * Argument keys written by newInstance and read back in createView; the same id key string is
     * also read as a literal from the sign-up result bundles.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    public static final String KEY_SUPPORT_SIGN_UP = "key_support_nexon_sign_up";

    private NUINexonLoginView nexonLoginView;

    private NXPProviderAuthenticationListener resultListener;
    private NXPNexonComEventDelegate eventHandler;

    /**
     * The false default is replaced in createView by the argument value, which defaults to true
     * when the key is absent; it decides both the sign-up button's visibility and which request
     * signIn posts.
     */
    private boolean supportSignUp = false;

    /**
     * Read from common preferences in createView and used for every string fetched through
     * NXLocalizedString; the simple sign-up messages use NUILocaleManager instead.
     */
    private String localeCode;

    /**
     * Packs the activity's default theme, the prefilled id and the sign-up flag into the arguments
     * bundle, which createView reads back when building the view.
     */
    public static NXPNXComSignInDialog newInstance(Activity activity, String nexonAccountId, boolean supportSignUp) {
        NXPNXComSignInDialog dialog = new NXPNXComSignInDialog();
        Bundle bundle = new Bundle();
        int theme = NPDialogBase.getToyDefaultTheme(activity);
        bundle.putInt("android:theme", theme);
        bundle.putString(KEY_NEXON_ACCOUNT_ID, nexonAccountId);
        bundle.putBoolean(KEY_SUPPORT_SIGN_UP, supportSignUp);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        Bundle bundle = getArguments();

        nexonLoginView = (NUINexonLoginView) inflater.inflate(R.layout.nxp_nexon_login_view, container, false);

        localeCode = NXToyCommonPreferenceController.getInstance().getLocale();

        //set id editText
        nexonLoginView.setIdEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_id_hint));
        nexonLoginView.setIdTextChangeListener((charSequence, start, before, count) -> onChangeIdText(charSequence));

        //set password editText
        nexonLoginView.setPasswordEditHint(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_pw_hint));
        nexonLoginView.setPasswordTextChangeListener((charSequence, start, before, count) -> onChangePasswordText(charSequence));

        // A missing or blank id leaves the field empty; a non-blank id is filled in and goes
        // through the id text watcher like typed text.
        String nexonNickname = bundle.getString(KEY_NEXON_ACCOUNT_ID, "");
        if (NXStringUtil.isNotBlank(nexonNickname)) {
            nexonLoginView.setIdText(nexonNickname);
        }

        // login button
        nexonLoginView.setLoginButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_login), this::onClickSignInButton);

        // signup button
        supportSignUp = bundle.getBoolean(KEY_SUPPORT_SIGN_UP, true);
        if(supportSignUp) {
            nexonLoginView.setSignUpButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nxjoin_description), this::onClickSignUpButton);
        } else {
            nexonLoginView.setSignUpVisibility(View.GONE);
        }

        //searchId button
        nexonLoginView.setSearchIdButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchid_btn), this::onClickSearchIdButton);

        //searchpassword button
        nexonLoginView.setSearchPwButton(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_searchpw_btn), this::onClickSearchPasswordButton);

        //close button
        nexonLoginView.setOnCloseButtonClickListener(this::onClickCloseButton);

        // Starts disabled; the two text watchers enable it only while both fields are non-empty,
        // so id "a" with an empty password keeps it off.
        nexonLoginView.setLoginButtonEnabled(false);

        return nexonLoginView;
    }

    @Override
    public void onBackPressed() {
        // While a request is in flight, back and close are ignored, so the listener cannot get a
        // cancel and then a reply for the same attempt.
        if (isShowingProgressDialog()) {
            return;
        }

        if (resultListener != null) {
            // Cancel is reported as a failure with code 90201; the close button routes here too,
            // so both paths report it the same way.
            resultListener.onFailure(new NXPAuthError(90201, "user cancel", "user cancel"));
        }

        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Clears both fields and drops the view reference before dismissing; the null check makes
        // a second dismiss skip the clearing.
        if (nexonLoginView != null) {
            nexonLoginView.setIdText("");
            nexonLoginView.clearPasswordText();
            nexonLoginView = null;
        }

        super.dismiss();
    }

    public void setResultListener(NXPProviderAuthenticationListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setEventHandler(NXPNexonComEventDelegate eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Takes ownership of the password array: it is zeroed on a blank id and once a reply has been
     * handled, whether success or error.
     */
    private void signIn(final String id, final char[] password) {
        if (NXStringUtil.isNullOrBlank(id)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_id));

            // The caller has already cleared the password field, so rejecting the id discards the
            // typed password and the user must enter it again.
            if (NXCharUtil.isNotEmpty(password)) {
                Arrays.fill(password, '\0');
            }

            return;
        }

        if (NXCharUtil.isNullOrEmpty(password)) {
            nexonLoginView.setErrorMessage(NXLocalizedString.getText(applicationContext, localeCode, R.string.nplogin_need_pw));

            return;
        }

        showProgressDialog();

        final String email = NXStringUtil.isValidEmail(id) ? id : null;
        // Runs when the reply arrives; the progress dialog is closed first so the error path can
        // show its message in the still-open dialog.
        NXToyRequestListener requestListener = result -> {
            dismissProgressDialog();
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                handleSignInError(result, id, email, password);

                return;
            }

            if (resultListener != null) {
                NXPProviderAuthenticationInfo providerAuthenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), id, password, email);
                resultListener.onSuccess(providerAuthenticationInfo);
            }

            // Zeroed only after onSuccess returns, so the listener sees the password intact during
            // the call; then the dialog closes.
            Arrays.fill(password, '\0');
            dismiss();
        };

        // the request depends on whether sign-up is supported
        if (supportSignUp) {
            NXPValidateNXLoginRequest request = new NXPValidateNXLoginRequest(id, password);
            NXToyRequestPostman.getInstance().postRequest(request, requestListener);
        } else {
            NXToyGetNexonSNByNXKLoginRequest request = new NXToyGetNexonSNByNXKLoginRequest(id, password);
            NXToyRequestPostman.getInstance().postRequest(request, requestListener);
        }
    }

    private void handleSignInError(NXToyResult result, final String nexonId, String email, final char[] password) {
        // An inactive account is the only error that ends the dialog: the listener gets a failure
        // carrying the credentials plus the member id, guid and member type from the reply.
        if (result.errorCode == NXToyErrorCode.INACTIVE_ACCOUNT.getCode()) {
            if (resultListener != null) {
                NXPProviderAuthenticationInfo providerAuthenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.getValue(), nexonId, password, email);
                String memberId;
                String guid;
                int memberType;

                // Which branch runs follows from the request signIn posted: validate results when
                // sign-up is supported, serial-number results otherwise.
                if (result instanceof NXPValidateNXLoginResult) {
                    NXPValidateNXLoginResult.ResultSet resultSet = ((NXPValidateNXLoginResult) result).result;
                    memberId = resultSet.memberId;
                    guid = resultSet.guid;
                    memberType = resultSet.memberType;
                } else {
                    NXToyNexonSNResult.ResultSet resultSet = ((NXToyNexonSNResult) result).result;
                    memberId = resultSet.memberId;
                    guid = resultSet.guid;
                    memberType = resultSet.memberType;
                }

                NXPAuthError error = new NXPAuthError(result.errorCode, result.errorText, result.errorDetail,
                        providerAuthenticationInfo, guid, memberId, memberType);
                resultListener.onFailure(error);
            }

            Arrays.fill(password, '\0');

            dismiss();

            return;
        }

        // Any other error keeps the dialog open with the server's error text; the password is
        // zeroed and its field was already cleared, so the user types it again.
        Arrays.fill(password, '\0');
        nexonLoginView.setErrorMessage(result.errorText);
    }

    private void onClickSignUpButton(View v) {
        if (eventHandler == null) {
            ToyLog.d("callalin.com sign up button eventHandler is null");
            return;
        }

        // The service setting picks between a full sign-up flow that only returns an id and a
        // simple flow that returns credentials to sign in with.
        if (!NXPService.getInstance().useSimpleSignUp()) {
            eventHandler.onSignUpNXCom(getActivity(), (errorCode, errorDetail, resultBundle) -> {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // After a full sign-up only the id is filled in; the user still enters the
                    // password and taps sign in.
                    String nexonNickname = resultBundle.getString("key_nexon_id", "");
                    nexonLoginView.setIdText(nexonNickname);
                }
            });
        } else {
            eventHandler.onSimpleSignUp(getActivity(), (errorCode, errorDetail, resultBundle) -> {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    // The simple flow returns the id and a Base64 password, decoded to bytes and
                    // then chars and signed in at once, skipping the network check and autofill
                    // step of the button path.
                    String id = resultBundle.getString("key_nexon_id", "");
                    String base64Password = resultBundle.getString("base64EncodedPassword", "");
                    byte[] passwordBytes = NXByteUtil.base64Decode(base64Password);
                    char[] password = NXCharUtil.toCharArray(passwordBytes);
                    signIn(id, password);
                } else {
                    String message;
                    // Invalid credentials get a retry-login message; any other code gets the
                    // generic retry message with the code appended, e.g. code 500 ends in "
                    // (500)".
                    if (errorCode == AuthErrorCode.InvalidSignUpCredentials.value) {
                        message = NUILocaleManager.Companion.getString(applicationContext, R.string.npres_simple_sign_up_login_retry_message);
                    } else {
                        message = NUILocaleManager.Companion.getString(applicationContext, R.string.npres_simple_sign_up_retry_message) + " (" + errorCode + ")";
                    }

                    NUIAlertDialog dialog = new NUIAlertDialog(getActivity());
                    dialog.setMessage(message);
                    dialog.setPositiveButton(NUILocaleManager.Companion.getString(applicationContext, R.string.confirm), null);
                    dialog.show();
                }
            });
        }
    }

    private void onClickSignInButton(View v) {
        // Checked before any input is read, so on no network both fields keep their text and only
        // a toast is shown.
        if (!NXDeviceUtil.isAvailableNetwork(applicationContext)) {
            NXToastUtil.show(applicationContext, NXLocalizedString.getText(applicationContext, localeCode, R.string.npres_check_network), Toast.LENGTH_SHORT);
            return;
        }

        // The autofill framework exists from API level 26, so older devices skip saving the
        // entered account.
        if (Build.VERSION.SDK_INT >= 26) {
            NUILoginUtilKt.saveAccountInfoToAutofillService(getActivity());
        }

        String id = nexonLoginView.getIdText().trim();

        Editable passwordText = nexonLoginView.getPasswordTextEditable();

        if (passwordText == null) {
            ToyLog.e("EditText is null.");
            return;
        }

        // Read as a char array rather than a String so signIn can zero it later; the field is
        // cleared right after so the text does not stay on screen.
        char[] password = NXCharUtil.getChars(passwordText);

        nexonLoginView.clearPasswordText();
        // Clears any earlier error before the new attempt, so an old message does not remain
        // beside the new result.
        nexonLoginView.setErrorMessage("");

        signIn(id, password);
    }

    private void onClickSearchIdButton(View v) {
        if (eventHandler != null) {
            eventHandler.onSearchID(getActivity());
        }
    }

    private void onClickSearchPasswordButton(View v) {
        if (eventHandler != null) {
            eventHandler.onSearchPassword(getActivity());
        }
    }

    private void onClickCloseButton(View v) {
        onBackPressed();
    }

    /**
     * Enables the button only when the other field is non-empty as well, so clearing either field
     * disables it again.
     */
    private void onChangeIdText(CharSequence text) {
        if (text.length() == 0) {
            nexonLoginView.setLoginButtonEnabled(false);
        } else {
            nexonLoginView.setLoginButtonEnabled(!nexonLoginView.getPasswordText().isEmpty());
        }
    }

    private void onChangePasswordText(CharSequence text) {
        // Typing in the password field hides the last error, so a failed-attempt message
        // disappears as soon as the user retypes.
        nexonLoginView.setErrorMessage("");
        if (text.length() == 0) {
            nexonLoginView.setLoginButtonEnabled(false);
        } else {
            nexonLoginView.setLoginButtonEnabled(!nexonLoginView.getIdText().isEmpty());
        }
    }
}
