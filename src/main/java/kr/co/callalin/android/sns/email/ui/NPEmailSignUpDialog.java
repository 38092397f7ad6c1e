/*
 * Shows the email sign-up screen for a fixed email, checks the password length locally and posts a
 * sign-up request, forwarding the outcome to a result listener. createView reads the arguments and
 * wires the text watcher, keyboard action, terms link and buttons, and both the done key and the
 * sign-up button lead to onSignUp. Every finishing path, whether close, back or a handled server
 * response, goes through handleDialogResult, which adds the JSON result under "toyresult" and
 * dismisses the dialog. Server errors outside the handled codes only show a toast and leave the
 * dialog open.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.util.NUILoginUtilKt;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NUIEmailSignUpView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.npaccount.auth.request.NXToySignUpNPAARequest;
import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailSignUpDialog extends NPDialogBase {

    public static final String TAG = "NPEmailSignUpDialog";

    public static final String KEY_SESSION = "session";
    public static final String KEY_EMAIL_ID = "emailId";

    /**
     * Receives every result from handleDialogResult. When it is null, results are dropped but the
     * dialog still dismisses.
     */
    private NPEmailListener resultListener;
    private NUIEmailSignUpView emailSignUpView;
    private NXToySession session;
    private NPLocalizedStringWrapper stringWrapper;

    private String emailId;

    public static NPEmailSignUpDialog newInstance(Activity activity, String emailId, String session) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_EMAIL_ID, emailId);
        bundle.putString(KEY_SESSION, session);
        NPEmailSignUpDialog dialog = new NPEmailSignUpDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Stored in a field because the text watcher, the editor action and onSignUp all use the
        // view after createView returns.
        emailSignUpView = (NUIEmailSignUpView) inflater.inflate(R.layout.nxp_email_signup_view, container, false);
        setSession(getArguments().getString(KEY_SESSION));
        emailId = getArguments().getString(KEY_EMAIL_ID);

        stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        emailSignUpView.setTitle(stringWrapper.getString(R.string.np_email_sign_up_title));
        emailSignUpView.setDescriptionText(stringWrapper.getString(R.string.np_email_login_create_desc_msg));
        emailSignUpView.setIdText(emailId);
        // Sign-up starts disabled, and the edit listener below enables it once the password field
        // holds any text.
        emailSignUpView.setLoginButtonEnabled(false);
        emailSignUpView.setEditHint(stringWrapper.getString(R.string.np_email_login_create_password_input_hint));

        // Any non-empty input enables the button, even one too short to pass onSignUp. Clearing
        // the field also clears an earlier length warning.
        emailSignUpView.setEditListener((s, start, before, count) -> {
            if (s.length() > 0) {
                emailSignUpView.setLoginButtonEnabled(true);
            } else {
                emailSignUpView.setErrorMessage("");
                emailSignUpView.setLoginButtonEnabled(false);
            }
        });

        // The done key calls onSignUp and consumes the event, while other actions return false so
        // default handling runs. It works even while the button is disabled, so an empty password
        // reaches onSignUp and gets the length warning.
        emailSignUpView.setEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSignUp();
                return true;
            }
            return false;
        });

        emailSignUpView.setTermsPolicyTextView(stringWrapper.getString(R.string.np_login_terms_and_policy), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                showTerms();
            }
        });

        emailSignUpView.setSignUpButton(stringWrapper.getString(R.string.np_btn_signup), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onSignUp();
            }
        });

        emailSignUpView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        emailSignUpView.setOnBackButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });

        emailSignUpView.preventEmailIdViewAutofillModification(emailId);

        return emailSignUpView;
    }

    public void onBackBtnClick(View view) {
        onBackPressed();
    }

    /**
     * Reports 90201 "user cancel" tagged with the email login type. Unlike back, close is not
     * blocked while a request is in progress.
     */
    public void onCloseBtnClick(View view) {
        ToyLoginResult result = new ToyLoginResult(90201, "user cancel", "user cancel", NXToyLoginType.LoginTypeEmail.getValue());
        handleDialogResult(result, null);
    }

    /**
     * While the progress dialog is showing, back does nothing, so the request callback decides how
     * the dialog ends. Otherwise 90204 is reported through handleDialogResult, which also
     * dismisses.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog.isShowing()) {
            return;
        }
        final int errorCode = 90204;
        final String errorText = "user cancel(onClickBackButton)";
        ToyLoginResult result = new ToyLoginResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue());
        handleDialogResult(result, null);
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Passwords of five characters or fewer only get a warning: "abcde" (length 5) stays on
     * screen, while "abcdef" (length 6) goes on toward the request.
     */
    private void onSignUp() {
        String password = emailSignUpView.getPasswordText();

        if (password.length() <= 5) {
            emailSignUpView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_password_length_warning_msg));
        } else {
            // On Android O and later, the autofill helper is asked to save the entered account
            // before the email check and the request, whatever their outcome.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NUILoginUtilKt.saveAccountInfoToAutofillService(getActivity());
            }
            // The email is read from the arguments again. If it fails NXStringUtil.isNullOrEmpty,
            // the user gets a toast and no request is sent.
            String emailId = getArguments().getString(KEY_EMAIL_ID);
            emailSignUpView.setErrorMessage("");
            if (NXStringUtil.isNullOrEmpty(emailId)) {
                showToastMessage("ID or password error");
                return;
            }
            showProgressDialog();
            NXToySignUpNPAARequest request = new NXToySignUpNPAARequest(emailId, password, new NXToySignInRequestOptionalBody(emailId));
            // The listener result is cast to ToyLoginResult and tagged as an email login before
            // any branch forwards it.
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                dismissProgressDialog();
                ToyLoginResult toyLoginResult = (ToyLoginResult) result;
                toyLoginResult.requestTag = NXToyRequestTag.LoginWithEmail.getValue();
                // Three codes forward the result with a bundle of pending authentication info,
                // USING_NPSN_USER forwards the result alone, and every other code toasts the error
                // text and keeps the dialog open for a retry.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                    case SUCCESS:
                    case USING_NPSN_USER_NEED_RESOLVE:
                    case WITHDRAWAL_PROCESSING_BY_THE_USER: {
                        Bundle bundle = new Bundle();
                        // The password is copied into a char array and stored in the auth info,
                        // with the email as its identifier.
                        bundle.putParcelable(
                                "legacy_auth_info_for_email_and_arena",
                                createEmailAuthInfo(toyLoginResult, emailId, password.toCharArray()));
                        handleDialogResult(toyLoginResult, bundle);
                        break;
                    }
                    case USING_NPSN_USER:
                        handleDialogResult(toyLoginResult, null);
                        break;
                    default:
                        showToastMessage(result.errorText);
                        break;
                }
            });
        }
    }

    /**
     * Builds pending authentication info for the email login type, using the email as both
     * provider user identifier and the last constructor argument, the password as token, plus
     * result.result.withdrawExpiresIn and the error code. It returns null for any other code,
     * which onSignUp never passes since it calls this only for the same three codes.
     */
    @Nullable
    private NXPPendingAuthenticationInfo createEmailAuthInfo(@NonNull final ToyLoginResult result, @NonNull final String providerUserIdentifier, @NonNull final char[] token) {
        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
            case SUCCESS:
            case WITHDRAWAL_PROCESSING_BY_THE_USER:
            case USING_NPSN_USER_NEED_RESOLVE:
                return new NXPPendingAuthenticationInfo(
                        new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeEmail.getValue(), providerUserIdentifier, token, providerUserIdentifier), result.result.withdrawExpiresIn, result.errorCode);
            default:
                return null;
        }
    }

    /**
     * A missing bundle is replaced by a new one, so the listener always receives the "toyresult"
     * JSON. The dialog is dismissed even when no listener is set.
     */
    private void handleDialogResult(@NonNull final ToyLoginResult result, @Nullable Bundle extraData) {
        if (resultListener != null) {
            if (extraData == null) {
                extraData = new Bundle();
            }
            extraData.putString("toyresult", NXJsonUtil.toJsonString(result));
            resultListener.onComplete(result.errorCode, result.errorText, extraData);
        }
        dismiss();
    }

    /**
     * Looks up the terms code in the app's manifest meta-data under NPUILoginEmailSignupTermsCode.
     * A missing package, missing meta-data or missing key leaves it null for the locale fallback
     * below.
     */
    private void showTerms() {
        String term = null;
        try {
            Bundle meta = getActivity().getPackageManager()
                    .getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData;

            if (meta != null) {
                term = meta.getString("NPUILoginEmailSignupTermsCode");
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        // Fall back to the locale's default terms code when none is configured
        if (NXStringUtil.isNull(term)) {
            // A Japanese locale gets code 2, and every other locale gets code 3.
            if (NXLocale.getLocaleCode(NXToyCommonPreferenceController.getInstance().getLocale()) == NXLocale.LOCALE.JA_JP) {
                term = "2";
            } else {
                term = "3";
            }
        }
        // The page opened is the Page server URL plus "/term/" plus the code, so a configured code
        // 3 becomes the page server URL followed by /term/3.
        String url = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page) + "/term/" + term;
        NPEmailWebDialog.newInstance(getActivity(), url).showDialog(getActivity(), "NPEmailWebDialog");
    }

    /**
     * Runs the toast on the UI thread so it can be called from the request callback as well as
     * from view handlers.
     */
    private void showToastMessage(final String message) {
        getActivity().runOnUiThread(() -> NXToastUtil.show(applicationContext, message, Toast.LENGTH_LONG));
    }

    /**
     * A string that fails NXStringUtil.isNotNull yields a default NXToySession instead of leaving
     * the field unset.
     */
    private void setSession(String jsonSession) {
        if (NXStringUtil.isNotNull(jsonSession)) {
            session = NXJsonUtil.fromObject(jsonSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
