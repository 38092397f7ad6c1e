/*
 * Shows the confirmation screen after a password-reset request, with a sub-message built from the
 * email argument. It keeps the email and the session JSON as plain strings so that it can rebuild
 * the reset dialog when the user goes back. Go-back reports 90204 and closes, while close reports
 * 90201 with a JSON result bundle and closes. The back arrow reports nothing; it reopens
 * NPEmailResetPasswordDialog with the same arguments and listener.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;

import kr.co.callalin.android.sns.email.NPEmailListener;
import kr.co.callalin.android.sns.email.ui.view.NUIEmailLoginResetPasswordSuccessView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailResetPasswordSuccessDialog extends NPDialogBase {

    public static final String TAG = "NPEmailResetPasswordSuccessDialog";

    public static final String KEY_SESSION = "session";
    public static final String KEY_EMAIL_ID = "emailId";

    /**
     * Passed in by the reset dialog and handed back to a new reset dialog on back, so one caller
     * keeps receiving results across both screens.
     */
    private NPEmailListener resultListener;
    private String emailId;
    /**
     * Kept as the JSON string received and never parsed here, so it can be passed unchanged to a
     * new reset dialog.
     */
    private String session;

    /**
     * Uses the same argument keys and layout as NPEmailResetPasswordDialog.newInstance, which lets
     * onBackPressed pass emailId and session straight back.
     */
    public static NPEmailResetPasswordSuccessDialog newInstance(Activity activity, String emailId, String session) {
        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", getToyDefaultTheme(activity));
        bundle.putString(KEY_EMAIL_ID, emailId);
        bundle.putString(KEY_SESSION, session);
        NPEmailResetPasswordSuccessDialog dialog = new NPEmailResetPasswordSuccessDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NUIEmailLoginResetPasswordSuccessView resetPasswordSuccessView = (NUIEmailLoginResetPasswordSuccessView) inflater.inflate(R.layout.nxp_email_login_reset_passwd_success_view, container, false);

        this.emailId = getArguments().getString(KEY_EMAIL_ID);
        this.session = getArguments().getString(KEY_SESSION);

        final NPLocalizedStringWrapper stringWrapper = new NPLocalizedStringWrapper(applicationContext);

        resetPasswordSuccessView.setTitle(stringWrapper.getString(R.string.np_email_reset_password_title));
        resetPasswordSuccessView.setMainMessage(stringWrapper.getString(R.string.np_email_reset_success_msg));
        // String.format fills the localized sub-message template with the email read from the
        // arguments just above.
        resetPasswordSuccessView.setSubMessage(String.format(stringWrapper.getString(R.string.np_email_reset_success_sub_msg), emailId));

        resetPasswordSuccessView.setGoBackButton(stringWrapper.getString(R.string.np_btn_go_back), new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                // Go-back reports 90204 with empty text and no bundle, unlike the back arrow,
                // which returns to the reset screen without reporting.
                if (resultListener != null) {
                    resultListener.onComplete(90204, "", null);
                }
                dismiss();
            }
        });
        resetPasswordSuccessView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onCloseBtnClick(v);
            }
        });
        resetPasswordSuccessView.setOnBackButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                onBackBtnClick(v);
            }
        });

        return resetPasswordSuccessView;
    }

    public void onBackBtnClick(View view) {
        onBackPressed();
    }

    /**
     * Reports 90201 "user cancel" tagged with the email login type, with the result as JSON under
     * "toyresult". The dialog dismisses even when no listener is set.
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
     * Opens a new reset dialog with the stored email, session JSON and listener, then dismisses
     * this one. The listener therefore gets no result here but still receives the results of the
     * reopened screen.
     */
    @Override
    public void onBackPressed() {
        NPEmailResetPasswordDialog emailResetPasswordDialog = NPEmailResetPasswordDialog.newInstance(getActivity(), emailId, session);
        emailResetPasswordDialog.setResultListener(resultListener);
        emailResetPasswordDialog.showDialog(getActivity(), TAG);
        dismiss();
    }

    public void setResultListener(NPEmailListener resultListener) {
        this.resultListener = resultListener;
    }
}
