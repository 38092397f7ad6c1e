/*
 * Shows the reset-password screen for an email account, sends a reset request for the email passed
 * in its arguments and, on success, hands over to the success dialog. createView reads the
 * arguments written by newInstance and fills emailId, session and the string wrapper, so it must
 * run before any button handler. Close, back and a successful reset all end this dialog. Close and
 * back first report a cancel code to the result listener. A successful reset instead passes the
 * same listener and the session, turned back into JSON, on to the next dialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NUIEmailLoginResetPasswordView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.npaccount.auth.request.NXToyRequestResetPasswordNPAARequest;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordDialog extends NPDialogBase {

    public static final String TAG = "NPEmailResetPasswordDialog";

    public static final String KEY_SESSION = "session";
    public static final String KEY_EMAIL_ID = "emailId";

    /**
     * Receives cancel results and is handed on to the success dialog. When it is null, results are
     * dropped and the dialog only dismisses.
     */
    private NPEmailListener resultListener;
    /**
     * Parsed from the JSON session argument, or a new NXToySession when that argument fails
     * NXStringUtil.isNotNull. It is only read again to be turned back into JSON for the success
     * dialog.
     */
    private NXToySession session;
    private NPLocalizedStringWrapper stringWrapper;
    private String emailId;

    /**
     * Packs the theme, the email and the session JSON into the arguments bundle so that createView
     * can read them back. The session string is the JSON form that setSession parses.
     */
    public static NPEmailResetPasswordDialog newInstance(Activity activity, String emailId, String session) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_EMAIL_ID, emailId);
        bundle.putString(KEY_SESSION, session);
        NPEmailResetPasswordDialog dialog = new NPEmailResetPasswordDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NUIEmailLoginResetPasswordView resetPasswordView = (NUIEmailLoginResetPasswordView) inflater.inflate(R.layout.nxp_email_login_reset_passwd_view, container, false);
        // Arguments are read here rather than kept from newInstance, so the fields are only filled
        // once the view has been created.
        setSession(getArguments().getString(KEY_SESSION));
        emailId = getArguments().getString(KEY_EMAIL_ID);
        stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        resetPasswordView.setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));
        // The button starts disabled and is enabled only when the email argument passes
        // NXStringUtil.isNotNull, so onResetPassword is only reachable with an email to send.
        resetPasswordView.setResetPasswordButtonEnabled(false);


        if (NXStringUtil.isNotNull(emailId)) {
            resetPasswordView.setEmail(emailId);
            resetPasswordView.setResetPasswordButtonEnabled(true);
        }

        resetPasswordView.setResetPasswordButton(stringWrapper.getString(R.string.np_btn_reset_password), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onResetPassword();
            }
        });
        resetPasswordView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        resetPasswordView.setOnBackButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });
        return resetPasswordView;
    }

    public void onBackBtnClick(View view) {
        onBackPressed();
    }

    /**
     * Reports 90201 with the text "user cancel" and a bundle holding the result as JSON under
     * "toyresult", tagged with the email login type. The dialog is dismissed whether or not a
     * listener is set.
     */
    public void onCloseBtnClick(View view) {
        if (resultListener != null) {
            Bundle resultBundle = new Bundle();
            NXToyResult cancel = new NXToyResult(90201, "user cancel", "user cancel");
            cancel.requestTag = NXToyLoginType.LoginTypeEmail.getValue();
            resultBundle.putString("toyresult", NXJsonUtil.toJsonString(cancel));
            resultListener.onComplete(cancel.errorCode, cancel.errorText, resultBundle);
        }
        dismiss();
    }

    /**
     * Back is ignored while the progress dialog is showing, so a pending reset request cannot be
     * abandoned. Otherwise it reports 90204 with no bundle before the base class handles back.
     */
    @Override
    public void onBackPressed() {
        if (progressDialog.isShowing()) {
            return;
        }
        if (resultListener != null) {
            resultListener.onComplete(90204, "user cancel(onClickBackButton)", null);
        }
        super.onBackPressed();
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Shows progress and posts the reset request for emailId. The callback hides progress first,
     * then moves to the success page on SUCCESS. On any other code it toasts the server's error
     * text and leaves this dialog open for another try.
     */
    private void onResetPassword() {
        progressDialog.show();
        NXToyRequestResetPasswordNPAARequest resetPasswordNPAARequest = new NXToyRequestResetPasswordNPAARequest(emailId);
        NXToyRequestPostman.getInstance().postRequest(resetPasswordNPAARequest, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult nxToyResult) {
                progressDialog.dismiss();
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    moveToSuccessPage(emailId);
                } else {
                    showToastMessage(nxToyResult.errorText);
                }
            }
        });
    }

    /**
     * Serializes the session with Gson so it can travel in the next dialog's arguments. It passes
     * the same listener so the success dialog reports to the same caller, and dismisses this
     * dialog only after the new one is shown.
     */
    private void moveToSuccessPage(String emailId) {
        Gson gson = new Gson();
        String session = gson.toJson(this.session, NXToySession.class);
        NPEmailResetPasswordSuccessDialog successDialog = NPEmailResetPasswordSuccessDialog.newInstance(getActivity(), emailId, session);
        successDialog.setResultListener(resultListener);
        successDialog.showDialog(getActivity(), NPEmailResetPasswordSuccessDialog.TAG);
        dismiss();
    }

    /**
     * Posts the toast onto the UI thread so it works from whichever thread calls it, including the
     * request callback. It does nothing if the fragment is no longer attached to an activity.
     */
    private void showToastMessage(final String message) {
        Activity currentActivity = getActivity();

        if (currentActivity == null) {
            return;
        }

        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * A string that fails NXStringUtil.isNotNull yields a default NXToySession instead of leaving
     * the field unset, so moveToSuccessPage has an object to serialize.
     */
    private void setSession(String jsonSession) {
        if (NXStringUtil.isNotNull(jsonSession)) {
            session = NXJsonUtil.fromObject(jsonSession, NXToySession.class);
        } else {
            session = new NXToySession();
        }
    }
}
