/*
 * Runs the password step of an email login: it shows the address from the previous step, takes a
 * password and sends a sign-in request through the request postman. It then reports the outcome to
 * an NPEmailListener. The password is copied out of the editable into a char array, the field is
 * cleared, and the array is zero-filled after the response has been handled. For success-like
 * codes, the same array is also wrapped into pending authentication info and placed in the result
 * bundle. handleDialogResult closes the dialog for sign-in outcomes that end the flow and for
 * close and back. Before dismissing, it adds the result as JSON under "toyresult". The
 * reset-password button hands over to NPEmailResetPasswordDialog; if that returns 90204, a new
 * login dialog reopens with the same address, session and listener.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXCharUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.util.NUILoginUtilKt;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;

import java.util.Arrays;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NUIEmailLoginView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.util.NXDeviceUtil;
import kr.co.callalin.npaccount.auth.request.NXToySignInRequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailLoginDialog extends NPDialogBase {
    public static final String TAG = "NPEmailLoginDialog";

    public static final String KEY_EMAIL_ID = "emailId";
    public static final String KEY_SESSION = "session";

    private NUIEmailLoginView emailLoginView;
    private NPLocalizedStringWrapper stringWrapper;
    private NPEmailListener resultListener;
    private NXToySession session;
    private String emailId;

    /**
     * createView reads both KEY_EMAIL_ID and KEY_SESSION from these arguments, so the dialog has
     * to be built here.
     */
    public static NPEmailLoginDialog newInstance(Activity activity, String emailId, String sessionJson) {
        NPEmailLoginDialog dialog = new NPEmailLoginDialog();

        // Argument 세팅
        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString(KEY_EMAIL_ID, emailId);
        args.putString(KEY_SESSION, sessionJson);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        emailLoginView = (NUIEmailLoginView) inflater.inflate(R.layout.nxp_email_login_view, container, false);

        String sessionJson = getArguments().getString(KEY_SESSION);
        this.setSession(sessionJson);

        // This address is used for the display, for the sign-in request and for the reset-password
        // flow.
        emailId = getArguments().getString(KEY_EMAIL_ID);
        stringWrapper = new NPLocalizedStringWrapper(applicationContext);

        emailLoginView.setTitle(stringWrapper.getString(R.string.np_email_login_title));
        emailLoginView.setIdText(emailId);

        emailLoginView.setLoginButtonEnabled(false);
        emailLoginView.setEditHint(stringWrapper.getString(R.string.np_email_login_password_input_hint));
        // Every edit clears the previous server error message. Login is enabled only while the
        // password field is non-empty.
        emailLoginView.setPasswordTextChangeListener((sequence, start, before, count) -> {
            emailLoginView.setErrorMessage("");

            emailLoginView.setLoginButtonEnabled(sequence.length() > 0);
        });

        // Done repeats the login button's steps. It returns true even when it aborts on no network
        // or a null editable, so the key press is still consumed.
        emailLoginView.setEditorActionListener((v, actionId, event) -> {
            if( actionId == EditorInfo.IME_ACTION_DONE ) {
                if( !NXDeviceUtil.isAvailableNetwork(applicationContext) ) {
                    NXToastUtil.show(applicationContext, stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return true;
                }

                // The Autofill framework exists only from API 26, so saving account info is
                // skipped on older devices.
                if (Build.VERSION.SDK_INT >= 26 ) {
                    NUILoginUtilKt.saveAccountInfoToAutofillService(getActivity());
                }

                char [] password;

                Editable passwordEditable = emailLoginView.getPasswordTextEditable();
                if (passwordEditable == null) {
                    ToyLog.e("EditText is null.");
                    return true;
                }

                // The password is taken as chars and the visible field is emptied before the
                // request. The array is zeroed later in the response callback.
                password = NXCharUtil.getChars(passwordEditable);
                emailLoginView.setPasswordText("");

                onClickLoginButton(emailId, password);
                return true;
            }

            return false;
        });

        emailLoginView.setForgotButton(stringWrapper.getString(R.string.np_btn_reset_password), new NUIClickListener() {
            @Override
            public void onSwallowClick(View v) {
                // The reset flow is posted to the UI thread because it creates and shows another
                // dialog.
                runOnUiThread(() -> onResetPassword(emailId));
            }
        });

        emailLoginView.setLoginButton(stringWrapper.getString(R.string.np_btn_login), new NUIClickListener() {
            @Override
            public void onSwallowClick(final View v) {
                if( !NXDeviceUtil.isAvailableNetwork(applicationContext) ) {
                    NXToastUtil.show(applicationContext, stringWrapper.getString(R.string.npres_check_network), Toast.LENGTH_SHORT);
                    return;
                }

                if (Build.VERSION.SDK_INT >= 26) {
                    NUILoginUtilKt.saveAccountInfoToAutofillService(getActivity());
                }

                Editable passwordEditable = emailLoginView.getPasswordTextEditable();
                if (passwordEditable == null) {
                    ToyLog.e("EditText is null.");
                    return;
                }

                char[] password = NXCharUtil.getChars(passwordEditable);
                emailLoginView.setPasswordText("");

                onClickLoginButton(emailId, password);
            }
        });

        emailLoginView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });

        // 백버튼 클릭 객체 세팅
        emailLoginView.setOnBackButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });

        emailLoginView.preventEmailIdViewAutofillModification(emailId);
        return emailLoginView;
    }

    public void onBackBtnClick(View v) {
        onBackPressed();
    }

    public void onCloseBtnClick(View v) {
        // Close reports 90201, while back reports 90204. Both go through handleDialogResult, which
        // also dismisses the dialog.
        ToyLoginResult result = new ToyLoginResult(90201, "user cancel", "user cancel", NXToyLoginType.LoginTypeEmail.getValue());
        handleDialogResult(result, null);
    }

    @Override
    public void onBackPressed() {
        // While the progress dialog is showing, back does nothing, so the user cannot leave with a
        // sign-in request still pending.
        if( isShowingProgressDialog() )
            return;

        ToyLoginResult result = new ToyLoginResult(90204, "user cancel(onClickBackButton)", "user cancel(onClickBackButton)", NXToyLoginType.LoginTypeEmail.getValue());
        handleDialogResult(result, null);
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * onLogin shows the progress dialog and touches views, so it is always run on the UI thread.
     */
    private void onClickLoginButton(final String id, final char[] password) {
        runOnUiThread(() -> {
            onLogin(id, password);
        });
    }

    private void onLogin(final String id, final char[] password) {
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();

        // Both stored UUIDs are required. If either is missing, a toast is shown and no request is
        // sent.
        String deviceUUID = preference.getUUID();
        String channelUUID = preference.getUUID2();

        if (NXStringUtil.isNull(deviceUUID) || NXStringUtil.isNull(channelUUID)) {
            showToastMessage("UUID is null");
            return;
        }

        showProgressDialog();

        String userId = null;
        // The session's user id is only sent when the session type is not a main provider type;
        // otherwise the credential carries a null user id with the token.
        if (!NXToyLoginType.isMainProviderType(session.getType())) {
            userId = session.getUserId();
        }

        NXPAuthRequestCredential credential = new NXPAuthRequestCredential(userId, session.getNptoken());

        NXToySignInRequestOptionalBody optionalBody = new NXToySignInRequestOptionalBody(id);
        NXToySignInRequest request = new NXToySignInRequest(credential, id, password, deviceUUID, channelUUID, NXToyLoginType.LoginTypeEmail.getValue(), optionalBody);

        // After the switch, each response branch ends by filling the password array with '\0'.
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            dismissProgressDialog();

            // The response is cast to ToyLoginResult, which this request's result is expected to
            // be.
            ToyLoginResult loginResult = (ToyLoginResult) result;
            NXToyErrorCode errorCodeEnum = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode);
            switch (errorCodeEnum) {
                // These three codes close the dialog and pass pending authentication info
                // (address, password and withdrawExpiresIn) in the bundle. USING_NPSN_USER closes
                // it without that info. The remaining cases keep the dialog open for another try.
                case SUCCESS:
                case WITHDRAWAL_PROCESSING_BY_THE_USER:
                case USING_NPSN_USER_NEED_RESOLVE:
                    Bundle bundle = new Bundle();
                    NXPPendingAuthenticationInfo authInfo = createEmailAuthInfo(loginResult, id, password);
                    bundle.putParcelable("legacy_auth_info_for_email_and_arena", authInfo);
                    handleDialogResult(loginResult, bundle);
                    break;
                case USING_NPSN_USER:
                    handleDialogResult(loginResult, null);
                    break;
                // A wrong password keeps the dialog open with an inline message; the password
                // watcher clears it on the next edit.
                case EMAIL_LOGIN_PASSWORD_INVALID: {
                    emailLoginView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_check_password_msg));
                    break;
                }
                case AUTH_BANNED_USER:
                    // The ban alert appears only when the preference enables it and the activity
                    // is running. Otherwise the ban text is shown as a toast, like other errors.
                    if( NXToyCommonPreferenceController.getInstance().useBanDialog() && isRunningActivity() ) {
                        String positive_text = stringWrapper.getString(R.string.confirm);
                        String ban_text = result.errorText + "(" + result.errorCode + ")";

                        NUIAlertDialog dualAlertDialog = new NUIAlertDialog(getActivity());
                        dualAlertDialog.setMessage(ban_text);
                        dualAlertDialog.setPositiveButton(positive_text, null);
                        dualAlertDialog.show();
                    } else {
                        showToastMessage(result.errorText);
                    }
                    break;
                default:
                    showToastMessage(result.errorText);
                    break;
            }

            // password char 객체를 0으로 채움
            Arrays.fill(password, '\0');
        });
    }

    /**
     * The switch repeats the caller's three codes. Any other code returns null, so the bundle
     * would carry no auth info.
     */
    @Nullable
    private NXPPendingAuthenticationInfo createEmailAuthInfo(ToyLoginResult toyLoginResult, String id, char[] password) {
        NXToyErrorCode errorCodeEnum = NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(toyLoginResult.errorCode);
        switch (errorCodeEnum) {
            case SUCCESS:
            case WITHDRAWAL_PROCESSING_BY_THE_USER:
            case USING_NPSN_USER_NEED_RESOLVE:
                int errorCode = toyLoginResult.errorCode;
                NXPProviderAuthenticationInfo providerAuthInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeEmail.getValue(), id, password, id);
                return new NXPPendingAuthenticationInfo(providerAuthInfo, toyLoginResult.result.withdrawExpiresIn, errorCode);
            default:
                return null;
        }
    }

    /**
     * A missing bundle is created so the listener always finds "toyresult". The dialog is
     * dismissed even when no listener is set.
     */
    private void handleDialogResult(@NonNull ToyLoginResult result, @Nullable Bundle bundle) {
        if (resultListener != null) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("toyresult", NXJsonUtil.toJsonString(result));

            resultListener.onComplete(result.errorCode, result.errorText, bundle);
        }
        dismiss();
    }

    private void onResetPassword(final String targetEmailId) {
        Gson gson = new Gson();
        // The session is serialized once and shared by the reset dialog and any login dialog
        // reopened from it.
        String sessionString = gson.toJson(this.session);

        String tag = "NPEmailResetPasswordDialog";
        Activity activity = getActivity();
        NPEmailResetPasswordDialog dialog = NPEmailResetPasswordDialog.newInstance(activity, targetEmailId, sessionString);
        dialog.setResultListener((errorCode, errorText, bundle) -> {
            // When the reset dialog returns 90204, a fresh login dialog is shown with the same
            // address, session JSON and listener, and nothing is reported yet.
            if (errorCode == 90204) {
                NPEmailLoginDialog popup = NPEmailLoginDialog.newInstance(activity, targetEmailId, sessionString);
                popup.setResultListener(resultListener);
                popup.showDialog(activity, TAG);
                return;
            }

            // For other results with no bundle, an NXToyResult is built so the listener still
            // receives "toyresult", as it does from handleDialogResult.
            if( bundle == null ) {
                NXToyResult result = new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue());

                bundle = new Bundle();
                bundle.putString("toyresult", NXJsonUtil.toJsonString(result));
            }

            if( resultListener != null )
                resultListener.onComplete(errorCode, errorText, bundle);
        });

        dialog.showDialog(activity, tag);
        // This dialog closes as soon as the reset dialog is shown. Later results reach the
        // listener through the lambda's captured listener.
        dismiss();
    }

    private void showToastMessage(final String msg) {
        // Posted to the UI thread because it is called from the request callback.
        runOnUiThread(() -> NXToastUtil.show(applicationContext, msg, Toast.LENGTH_LONG));
    }

    /**
     * A null or empty JSON yields an empty session, so onLogin can read the session's type and
     * token without a null check.
     */
    private void setSession(String sessionJson) {
        if (NXStringUtil.isNotNull(sessionJson)) {
            session = NXJsonUtil.fromObject(sessionJson, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
