package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of the sign-in providers. Each provider keeps its own preferences, named after its service.
 */
public abstract class NPAuthPlugin {
    protected Context applicationContext;

    /**
     * Extra value the caller hands to the provider before login (for example a session string).
     */
    public String extraData;

    public NPAuthPlugin(Context context) {
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract String getServiceName();

    public abstract int getProviderCode();

    /**
     * Whether the provider's member id has to be linked to the NPSN on the server after login.
     */
    public boolean needToLinkMemIdToNpsn() {
        return false;
    }

    /**
     * Whether a guest account may connect this provider as a social account.
     */
    public boolean supportSocialConnectWithGuest() {
        return true;
    }

    protected SharedPreferences getPref() {
        return applicationContext.getSharedPreferences("NPSNS_" + getServiceName(), Context.MODE_PRIVATE);
    }

    protected SharedPreferences.Editor getEditor() {
        return getPref().edit();
    }
}
