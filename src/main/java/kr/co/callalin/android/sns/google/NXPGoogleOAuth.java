/*
 * Supplies Google values to the shared OAuth provider base: the client id and redirect URL from
 * app config, Google's token endpoint and an empty secret. After the token exchange, fetchUserInfo
 * calls the userinfo endpoint named in the authorization request's discovery document, sending the
 * access token as a Bearer header. It takes the sub claim as the provider user id and passes it
 * with the id token to resultListener on the UI thread. Failures go through onFailure.
 */
package kr.co.callalin.android.sns.google;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.NXPOAuthProvider;

import net.openid.appauth.TokenResponse;

public class NXPGoogleOAuth extends NXPOAuthProvider {

    private final String GOOGLE_SUB_KEY = "sub";

    public NXPGoogleOAuth(int providerType) {
        super(providerType, "https://accounts.google.com");
    }

    @NonNull
    @Override
    protected String getClientID() {
        return NXPApplicationConfigManager.getInstance().getGoogleClientId();
    }

    @NonNull
    @Override
    protected String getRedirectUrl() {
        // A blank configured value gives the empty string; otherwise ":/" is appended, so a value
        // "x" becomes "x:/".
        String redirectUrl = NXPApplicationConfigManager.getInstance().getGoogleRedirectUrl();
        if (NXStringUtil.isNullOrBlank(redirectUrl))
            return "";

        return redirectUrl + ":/";
    }

    @NonNull
    @Override
    protected String getSecretID() {
        return "";
    }

    @NonNull
    @Override
    protected String getTokenEndpoint() {
        return "https://oauth2.googleapis.com/token";
    }

    @Override
    protected void fetchUserInfo(@NonNull TokenResponse tokenResponse) {
        // Without a listener the userinfo request is skipped entirely.
        if (resultListener == null)
            return;


        // A one-shot executor moves the blocking request off the caller's thread; it is shut down
        // right after submit, so its thread ends once the task completes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    // The endpoint comes from the discovery document; if that document is absent,
                    // the dereference throws and the catch reports failure.
                    URL url = new URL(authorizationRequest.configuration.discoveryDoc.getUserinfoEndpoint().toString());
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestProperty("Authorization", "Bearer " + tokenResponse.accessToken);
                    con.setInstanceFollowRedirects(false);

                    JsonObject jsonObj;
                    try {
                        jsonObj = NXJsonUtil.fromJsonString(readText(con.getInputStream()));
                    } finally {
                        con.disconnect();
                    }

                    if (null == jsonObj) {
                        ToyLog.d("Failed to fetch userInfo");
                        onFailure("internal parsing error occurred.");
                        return;
                    }

                    // The id token is passed as a char array, or as null when the token response
                    // carries none.
                    char[] idToken = tokenResponse.idToken != null ? tokenResponse.idToken.toCharArray() : null;
                    String providerUserId = NXJsonUtil.getStringFromJsonObject(jsonObj, GOOGLE_SUB_KEY);
                    NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(providerType, providerUserId, idToken);

                    // The listener is rechecked and cleared on the UI thread, so the success
                    // callback is delivered only once.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultListener != null) {
                                resultListener.onSuccess(authenticationInfo);
                                resultListener = null;
                            }
                        }
                    });
                } catch (Exception e1) {
                    ToyLog.d("Exception occurred while fetch userInfo : " + e1.toString());
                    onFailure("internal parsing error occurred.");
                }
            }
        });
        executor.shutdown();
    }
}
