/*
 * Supplies Facebook values to the shared OAuth provider base: the app id from manifest meta-data,
 * a redirect URL on the configured Bolt server, the Graph API token endpoint and an empty secret.
 * Once a token response exists, fetchUserInfo asks the Graph API for the user's token_for_business
 * on a background thread. It then hands the access token and that value to resultListener on the
 * current activity's UI thread. Errors in the request or the parsing are reported through
 * onFailure.
 */
package kr.co.callalin.android.sns.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.android.sns.NXPOAuthProvider;

import net.openid.appauth.TokenResponse;

public class NXPFacebookOAuth extends NXPOAuthProvider {

    public NXPFacebookOAuth(int providerType) {
        super(providerType, "https://www.facebook.com/");
    }

    @NonNull
    @Override
    protected String getClientID() {
        Context context = NXPApplicationManager.getInstance().getApplicationContext();
        try {
            // Reads the app id from the application's manifest meta-data; if the package lookup
            // fails, the empty string is returned instead, which still meets the NonNull contract.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
             return applicationInfo.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            ToyLog.d("failed Get Facebook AppID. exception:" + e);
        }
        return "";
    }

    @NonNull
    @Override
    protected String getRedirectUrl() {
        NXPApplicationConfigManager configManager = NXPApplicationConfigManager.getInstance();
        String clientID = configManager.getClientId();
        String boltServerUrl = configManager.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt);
        // Example: a server URL "S" and client id "42" give "S/auth/callback/facebook/v2/42.nx".
        return boltServerUrl + "/auth/callback/facebook/v2/" + clientID + ".nx";
    }

    @NonNull
    @Override
    protected String getSecretID() {
        return "";
    }

    @NonNull
    @Override
    protected String getTokenEndpoint() {
        return "https://graph.facebook.com/oauth/access_token";
    }

    @Override
    protected void fetchUserInfo(@NonNull TokenResponse tokenResponse) {
        // With no listener there is nobody to receive the result, so no request is sent.
        if (resultListener == null)
            return;

        // A fresh single-thread executor runs the blocking HTTP call off the caller's thread; the
        // shutdown below still lets the submitted task finish before the thread ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {

            @Override
            public void run() {
                try {
                    String urlStr = endpoint("https://graph.facebook.com/v2.11/me") + "?fields=token_for_business&access_token="+tokenResponse.accessToken;

                    URL url = new URL(urlStr);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    JsonObject jsonObj;
                    try {
                        // Redirects are not followed, so only a direct response from this URL is
                        // parsed; the access token travels in the query string.
                        con.setInstanceFollowRedirects(false);

                        jsonObj = NXJsonUtil.fromJsonString(readText(con.getInputStream()));
                    } finally {
                        // Disconnecting in finally releases the connection even when reading or
                        // parsing throws.
                        con.disconnect();
                    }

                    if (null == jsonObj) {
                        ToyLog.d("Failed to fetch userInfo");
                        onFailure("internal parsing error occurred.");
                        return;
                    }

                    // If the field is absent, get returns null and getAsString throws, which the
                    // catch below turns into onFailure.
                    String businessToken = jsonObj.get("token_for_business").getAsString();
                    NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(providerType, tokenResponse.accessToken, null, null, businessToken);

                    // The listener is checked again on the UI thread and cleared after delivery,
                    // so this task calls onSuccess at most once.
                    currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultListener != null) {
                                resultListener.onSuccess(authenticationInfo);
                                resultListener = null;
                            }
                        }
                    });
                } catch (Exception e) {
                    ToyLog.d("Exception occurred while fetch userInfo : " + e.toString());
                    onFailure("internal parsing error occurred.");
                }
            }
        });
        executor.shutdown();
    }
}
