package kr.co.callalin.android.sns.nxcom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * The Nexon.com ID's provider. Its ID and password are asked by NXPNXComSignInDialog (NXPProviderManager's sign-in
 * of the login type) and nothing of the member is kept on the device; it opens the membership's unregister page.
 */
public class NPNexonCom extends NPAuthPlugin {
    private static final String SERVICE_NAME = "NXCom";

    public NPNexonCom(Context context) {
        super(context);
    }

    /**
     * Opens the membership's unregister page on the page server with the account's encrypted token and the
     * service's member access code; the listener is told when the page closes, whatever the user did there.
     */
    public void unregisterNexonMembership(@NonNull Activity activity, @NonNull String appCrypt,
                                          @NonNull String memberAccessCode, @NonNull NPCloseListener listener) {
        String pageServer = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page);
        Uri url = Uri.parse(pageServer).buildUpon()
                .appendPath("membership")
                .appendPath("unregister")
                .appendQueryParameter("appCrypt", appCrypt)
                .appendQueryParameter("memberAccessCode", memberAccessCode)
                .build();
        NXPWebInfo webInfo = new NXPWebInfo(url.toString());
        webInfo.setTitle(NXToyLocaleManager.getInstance(activity).getString(R.string.npres_withdrawal_confirm_title));

        NXPWebDialog dialog = NXPWebDialog.newInstance(activity, webInfo, true);
        dialog.setCloseListener(listener);
        dialog.showDialog(activity, NXPWebDialog.TAG);
    }

    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // the ID and password are asked by NXPNXComSignInDialog, not here
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), "signs in through NXPNXComSignInDialog", null);
    }

    @Override
    public void logout(Context context, NPAuthListener listener) {
        listener.onResult(AuthErrorCode.Success.value, null, null);
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener listener) {
        isConnect(context, listener);
    }

    @Override
    public void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), null, false, null);
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        listener.onResult(NXToyErrorCode.UNSUPPORTED.getCode(), "no token is kept for this login type", null);
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        listener.onResult(AuthErrorCode.Success.value, null, new Bundle());
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNXCom.getValue();
    }
}
