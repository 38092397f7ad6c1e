package kr.co.callalin.npaccount.insign;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;

/**
 * Links through the sign-in server (InSign).
 */
public class NXPInSign {
    private NXPInSign() {
    }

    /**
     * A URL that signs the web view in as the token's account at InSign and then opens the given page.
     */
    @NonNull
    public static String createInSignSSOUrlString(@NonNull String npToken, @NonNull String redirectUrlString) {
        String inSign = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign);
        return Uri.parse(inSign).buildUpon()
                .appendPath("sso")
                .appendQueryParameter("np_token", npToken)
                .appendQueryParameter("redirect_uri", redirectUrlString)
                .build().toString();
    }
}
