/*
 * Shows a confirmation dialog for withdrawing an account and runs the withdrawal when its button
 * is pressed. newInstance packs the title, login type, display name and theme into the fragment
 * arguments, and createView reads the same keys back to fill an NXPNexonUnregisterView. The
 * withdrawal button calls the auth manager's deleteAccount. Its callback then either stays open,
 * shows an error alert, or passes the result to the listener from setResultListener and closes the
 * dialog.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPNexonUnregisterView;
import kr.co.callalin.toy.listener.NPListener;

public class NXPNexonUnregisterDialog extends NPUserInfoDialog {

    /**
     * Receives the successful withdrawal result. It is cleared before it is called, so it fires at
     * most once per registration.
     */
    private NPListener resultListener;

    public static NXPNexonUnregisterDialog newInstance(Activity context, String title,
                                                       int loginType, String userName) {
        NXPNexonUnregisterDialog dialog = new NXPNexonUnregisterDialog();
        Bundle args = new Bundle();
        // The keys written here must match those read in createView. If a key does not match,
        // createView silently uses its defaults.
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
        args.putString("title", title);
        args.putInt("loginType", loginType);
        args.putString("displayName", userName);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {

        NXPNexonUnregisterView nexonUnregisterView = (NXPNexonUnregisterView) inflater
                .inflate(R.layout.nxp_unregister_view, container, false);

        nexonUnregisterView.setTitle(getArguments().getString("title", "계정 탈퇴"));

        // A missing login type falls back to 0, and that value goes both to the icon lookup and to
        // the enum conversion.
        final int loginType = getArguments().getInt("loginType", 0);
        nexonUnregisterView.setLoginTypeIcon(loginType);

        String nickname = getArguments().getString("displayName", "");
        // The label is always composed with the KO_KR locale, whatever the device locale, and is
        // then trimmed.
        String loginTypeUserName = NPLoginUIUtil
                .getUserNameAsLoginTypeText(NXToyLoginType
                                .convertIntLoginTypeToEnumLoginType(loginType),
                        nickname, NXLocale.LOCALE.KO_KR).trim();

        SpannableString resultString = new SpannableString(loginTypeUserName);
        // Bolds the first occurrence of the nickname inside the composed label. For example, if
        // "kim" starts at index 4, the span covers 4 to 7.
        int start = loginTypeUserName.indexOf(nickname);
        resultString.setSpan(new StyleSpan(Typeface.BOLD),
                start, start + nickname.length(), 0);
        nexonUnregisterView.setUserNameText(resultString);

        nexonUnregisterView.setOnCloseButtonClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                dismiss();
            }
        });
        // The withdrawal button reuses the title argument as its label, but with a different
        // default when the argument is absent.
        nexonUnregisterView.setOnNexonUnregisterButton(getArguments()
                .getString("title", "넥슨 계정 탈퇴"), new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View view) {
                onClickNexonAccountWithdrawalButton();
            }
        });

        return nexonUnregisterView;
    }

    private void onClickNexonAccountWithdrawalButton() {
        final Activity context = getActivity();
        NXToyAuthManager.getInstance().deleteAccount(context, (NXToyResult result) -> {
            int errorCode = result.errorCode;

            // An unsupported withdrawal returns without any message and leaves the dialog open.
            if (errorCode == AuthErrorCode.NexonAccountWithdrawalNotSupported.value) {
                return;
            }

            // Any other failure shows result.errorText in an alert whose button label is looked up
            // for KO_KR. The dialog stays open.
            if (errorCode != AuthErrorCode.Success.value) {
                String confirm = NXToyLocaleManager.getInstance(context)
                        .getString(com.callalin.platform.ui.R.string.confirm,
                                NXLocale.LOCALE.KO_KR.getLocaleCode());
                NUIAlertDialog alertDialog = new NUIAlertDialog(context);
                alertDialog.setMessage(result.errorText);
                alertDialog.setPositiveButton(confirm, null);
                alertDialog.show();
                return;
            }

            // Copies the listener and clears the field before calling it, so a repeated success
            // callback cannot notify it twice.
            NPListener withrawalResultListener = resultListener;

            resultListener = null;

            if (withrawalResultListener != null) {
                withrawalResultListener.onResult(result);
            }

            // Dismisses only on success, after the listener has run.
            dismiss();
        });
    }

    public void setResultListener(NPListener listener) {
        resultListener = listener;
    }
}
