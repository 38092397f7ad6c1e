package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.base.NUIDialogBase;

/**
 * The signed-in account from the service menu: how the user signed in, the name and the account code.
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
        View view = inflater.inflate(R.layout.np_user_info_view, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(KEY_TITLE, ""));
        NXToyLoginType loginType = NXToyLoginType.convertIntLoginTypeToEnumLoginType(args.getInt(KEY_LOGIN_TYPE, 0));
        ((TextView) view.findViewById(R.id.userLoginType)).setText(loginType == null ? "" : loginType.name());
        ((TextView) view.findViewById(R.id.userName)).setText(args.getString(KEY_DISPLAY_NAME, ""));
        ((TextView) view.findViewById(R.id.userNpaCode)).setText(args.getString(KEY_NPA_CODE, ""));
        view.findViewById(R.id.closeBtn).setOnClickListener(new NUIClickListener() {
            @Override
            protected void onSwallowClick(@NonNull View v) {
                dismiss();
            }
        });
        return view;
    }
}
