package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.callalin.npaccount.databinding.NxpUserInfoViewBinding;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUIDialogBase;

import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo;
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount;
import kr.co.callalin.toy.android.ui.auth.history.NXPLoginHistoryDialog;
import kr.co.callalin.toy.android.ui.auth.util.NPLoginUIUtil;
import kr.co.callalin.toy.android.ui.baseplate.view.NXPUserInfoView;

/**
 * The signed-in account from the service menu (an NXPUserInfoView): how the user signed in, the name and the
 * account code, and the login history's controls.
 */
public class NPUserInfoDialog extends NUIDialogBase {
    protected static final String KEY_TITLE = "title";
    protected static final String KEY_LOGIN_TYPE = "loginType";
    protected static final String KEY_DISPLAY_NAME = "displayName";
    protected static final String KEY_NPA_CODE = "npaCode";

    public static NPUserInfoDialog newInstance(Activity activity, String title, int loginType,
                                               String displayName, String npaCode) {
        NPUserInfoDialog dialog = new NPUserInfoDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_LOGIN_TYPE, loginType);
        args.putString(KEY_DISPLAY_NAME, displayName);
        args.putString(KEY_NPA_CODE, npaCode);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        NXPUserInfoView userInfoView = new NXPUserInfoView(inflater.getContext());
        NxpUserInfoViewBinding binding = userInfoView.getBinding();
        binding.getRoot().setLayoutParams(new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments();
        binding.title.setText(args.getString(KEY_TITLE, ""));
        binding.userLoginType.setText(NPLoginUIUtil.getNameFromLoginType(args.getInt(KEY_LOGIN_TYPE, 0)));
        binding.userName.setText(args.getString(KEY_DISPLAY_NAME, ""));
        binding.userNpaCode.setText(args.getString(KEY_NPA_CODE, ""));
        binding.closeBtn.setOnClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                dismiss();
            }
        });

        // The login history is the accounts kept on the device; it is shown once the user agreed. Deleting it
        // removes each kept account but the signed-in one, which the device keeps while it is signed in.
        userInfoView.setDeleteLoginHistoryButtonEnable(
                !NPInAppAccount.getInstance().getInAppAccountInfoList().isEmpty());
        binding.btnDeleteLoginHistory.setOnClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                for (NPInAppAccountInfo account : NPInAppAccount.getInstance().getInAppAccountInfoList()) {
                    NPInAppAccount.getInstance().removeInAppAccountInfo(account.getGuid());
                }
                userInfoView.setDeleteLoginHistoryButtonEnable(false);
            }
        });
        binding.switchLoginHistoryExposure.setChecked(NXPLoginHistoryDialog.isExposureAgreed(applicationContext));
        binding.switchLoginHistoryExposure.setOnCheckedChangeListener((button, checked) ->
                NXPLoginHistoryDialog.setExposureAgreed(applicationContext, checked));
        return userInfoView;
    }
}
