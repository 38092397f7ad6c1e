/*
 * Runs an OAuth authorization-code sign-in through AppAuth for a subclass that supplies the client
 * ID, secret, redirect URL, token endpoint and user-info handling. performAuthorizationRequest
 * stores the activity and listener, rebuilds the AuthorizationService and fetches the issuer's
 * discovery configuration; that callback builds the authorization request and starts the browser
 * flow. The result returns through NPActivityResultManager and becomes a token request, whose
 * tokens go to fetchUserInfo. When the config manager names an OAuth host, URLs are rewritten
 * through endpoint and opened with the plain connection builder. Failure paths end in onFailure,
 * which disposes the service and notifies the listener at most once.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.NXToyLocaleManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.ClientSecretBasic;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;
import net.openid.appauth.connectivity.ConnectionBuilder;

public abstract class NXPOAuthProvider {

  /**
   * Set by the subclass and kept for it; nothing in this class reads it.
   */
  protected final int providerType;

  @NonNull
  protected abstract String getClientID();

  @NonNull
  protected abstract String getSecretID();

  @NonNull
  protected abstract String getRedirectUrl();

  @NonNull
  protected abstract String getTokenEndpoint();

  /**
   * Receives the exchanged tokens after the service is disposed; this class never calls onSuccess
   * itself, so reporting success is left to this method.
   */
  protected abstract void fetchUserInfo(@NonNull TokenResponse tokenResponse);


  private final String SCOPE = "openid";

  private final String issuerEndpoint;
  /**
   * The same request code starts the authorization activity and filters the result callback
   * registered with NPActivityResultManager.
   */
  private final int RC_OAUTH = 6938;

  /**
   * These fields hold per-attempt state and are overwritten by each performAuthorizationRequest;
   * authorizationRequest is set only once the issuer configuration arrives.
   */
  protected Activity currentActivity;
  protected OAuthResultListener resultListener;
  private AuthorizationService authService;
  protected AuthorizationRequest authorizationRequest;
  private ClientAuthentication clientAuth;

  protected NXPOAuthProvider(int providerType, @NonNull String issuerEndpoint) {
    this.providerType = providerType;
    this.issuerEndpoint = issuerEndpoint;
  }

  public void performAuthorizationRequest(
      @NonNull Activity activity, @NonNull OAuthResultListener listener) {
    currentActivity = activity;
    resultListener = listener;

    // A service left from an earlier attempt is disposed before it is replaced.
    disposeAuthService();
    // With an OAuth host set, the service uses the plain connection builder and skips the issuer
    // HTTPS check so an http host is accepted.
    authService = isOAuthHostSet()
        ? new AuthorizationService(activity, new AppAuthConfiguration.Builder()
            .setConnectionBuilder(OAUTH_HOST_CONNECTION).setSkipIssuerHttpsCheck(true).build())
        : new AuthorizationService(activity);
    clientAuth = new ClientSecretBasic(getSecretID());
    fetchFromIssuer(activity);
  }

  private void startActivityForResult(@NonNull Activity activity) {
    // The callback is registered before the activity starts, so a handler exists when the result
    // comes back.
    registerActivityResult(activity);

    Intent intent = authService.getAuthorizationRequestIntent(authorizationRequest);
    activity.startActivityForResult(intent, RC_OAUTH);
  }

  private void fetchFromIssuer(@NonNull Activity activity) {
    String clientID = getClientID();
    // Both checks run before any network call; a blank value ends the attempt through onFailure
    // with the generic message.
    if (NXStringUtil.isNullOrBlank(clientID)) {
      ToyLog.d("Failed to fetchFromIssuer request : clientID is Null");
      onFailure("internal parsing error occurred.");
      return;
    }
    String redirectEndpoint = getRedirectUrl();
    if (NXStringUtil.isNullOrBlank(redirectEndpoint)) {
      ToyLog.d("Failed to fetchFromIssuer request : redirectEndpoint is Null");
      onFailure("internal parsing error occurred.");
      return;
    }

    AuthorizationServiceConfiguration.RetrieveConfigurationCallback retrieveConfigurationCallback =
        new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {
          @Override
          public void onFetchConfigurationCompleted(
              @Nullable AuthorizationServiceConfiguration serviceConfiguration,
              @Nullable AuthorizationException exception) {
            // issuer에서 취득된 설정값을 기반으로 AuthorizationRequest 생성합니다.
            if (exception == null) {
              // When discovery gives no token endpoint, one is built from getTokenEndpoint, passed
              // through endpoint so it follows the same host rewrite, while the discovered
              // authorization endpoint is kept.
              if (serviceConfiguration.tokenEndpoint == null) {
                serviceConfiguration = new AuthorizationServiceConfiguration(
                    serviceConfiguration.authorizationEndpoint, Uri.parse(endpoint(getTokenEndpoint())));
              }
              // The response type "code" with scope openid selects the authorization-code flow
              // that the token exchange later completes.
              AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                  serviceConfiguration,
                  clientID,
                  "code",
                  Uri.parse(redirectEndpoint)
              ).setScope(SCOPE);

              authorizationRequest = builder.build();
              startActivityForResult(activity);
            } else {
              ToyLog.d("Failed to fetchFromIssuer request :" + exception);
              onFailure("internal parsing error occurred.");
            }
          }
        };

    // The issuer URL is rewritten and fetched over the plain connection only when an OAuth host is
    // set; otherwise AppAuth fetches it directly.
    if (isOAuthHostSet()) {
      AuthorizationServiceConfiguration.fetchFromIssuer(
          Uri.parse(endpoint(issuerEndpoint)), retrieveConfigurationCallback, OAUTH_HOST_CONNECTION);
    } else {
      AuthorizationServiceConfiguration.fetchFromIssuer(
          Uri.parse(issuerEndpoint), retrieveConfigurationCallback);
    }
  }

  /**
   * Plain connections to the identity server set as the OAuth host; AppAuth's own builder takes https only.
   */
  private static final ConnectionBuilder OAUTH_HOST_CONNECTION = uri -> {
    // Timeouts are 15 s to connect and 10 s to read, and redirects are not followed, so a 3xx
    // reply is returned as is.
    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(10000);
    connection.setInstanceFollowRedirects(false);
    return connection;
  };

  private static boolean isOAuthHostSet() {
    // The host is read afresh on each call, so a host set or cleared between steps changes how
    // later URLs are built.
    return !NXStringUtil.isNullOrBlank(NXPApplicationConfigManager.getInstance().getOAuthHost());
  }

  /**
   * A provider's URL as it is reached: itself, or, with an OAuth host set, "<oauthHost>/<its host><its path>"
   * (e.g. "https://accounts.google.com" becomes "http://127.0.0.1:8080/accounts.google.com").
   */
  @NonNull
  public static String endpoint(@NonNull String url) {
    String oauthHost = NXPApplicationConfigManager.getInstance().getOAuthHost();
    if (NXStringUtil.isNullOrBlank(oauthHost)) {
      return url;
    }
    // Only the text after the first "://" is kept; a URL with no scheme separator is returned
    // unchanged even when a host is set.
    int hostStart = url.indexOf("://");
    return hostStart < 0 ? url : oauthHost + "/" + url.substring(hostStart + 3);
  }

  /**
   * The whole stream as UTF-8 text; the stream is closed after it.
   */
  @NonNull
  protected static String readText(@NonNull InputStream inputStream) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int read;
    // try-with-resources closes the stream even when read throws; bytes are gathered before
    // decoding, so a multi-byte character split across 4096-byte reads decodes whole.
    try (InputStream in = inputStream) {
      while ((read = in.read(buffer)) != -1) {
        bytes.write(buffer, 0, read);
      }
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }

  private void exchangeAuthorizationCodeToAccessToken(@NonNull TokenRequest tokenRequest) {
    //AccessToken을 발급받기 위한 TokenRequest를 request합니다.
    try {
      authService.performTokenRequest(
          tokenRequest, clientAuth, new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(@Nullable final TokenResponse tokenResponse, @Nullable AuthorizationException exception) {
              // The service is disposed as soon as the token call returns, so a later onFailure
              // finds it already null.
              disposeAuthService();
              if (exception == null) {
                fetchUserInfo(tokenResponse);
              } else {
                ToyLog.e("Failed to token request :" + exception.errorDescription);
                onFailure("internal parsing error occurred.");
              }
            }
          });
    } catch (Exception e) {
      ToyLog.e("Failed to exchange authorizationCode to accessToken request :" + e);
      onFailure("internal parsing error occurred.");
    }
  }

  private void registerActivityResult(@NonNull final Activity activity) {
    final Context applicationContext = activity.getApplicationContext();
    NPActivityResultManager.getInstance().registerActivityResultCallback(RC_OAUTH, new NPActivityResultManager.ActivityResultCallback() {
      @Override
      public void onActivityResult(int callbackCode, int resultCode, Intent intent) {
        // Results for any request code other than RC_OAUTH are ignored.
        if (RC_OAUTH != callbackCode) {
          return;
        }

        // 로그인을 취소한 경우(=0)
        if (resultCode == Activity.RESULT_CANCELED) {

          // A cancel reports the localized cancel text followed by the LOGIN_USER_CANCELED code in
          // parentheses, not the generic message.
          int errorCode = NXToyErrorCode.LOGIN_USER_CANCELED.getCode();
          String message = NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_logincancel);
          NXPOAuthProvider.this.onFailure(message + "(" + errorCode + ")");
          return;
        }

        // Any exception while reading the intent or building the token request falls to the catch
        // and is reported as the generic failure.
        try {
          // Intent에서 AuthorizationException을 추출하여 문제가 있는 경우 실패를 전달합니다.
          AuthorizationException authorizationException = AuthorizationException.fromIntent(intent);
          if (authorizationException != null) {
            ToyLog.d("Failed to authorization request :" + authorizationException.errorDescription);
            NXPOAuthProvider.this.onFailure("internal parsing error occurred.");
            return;
          }
          // AuthorizationResponse인스턴스 생성
          AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
          // TokenRequest를 생성합니다.
          TokenRequest tokenRequest = response.createTokenExchangeRequest();

          exchangeAuthorizationCodeToAccessToken(tokenRequest);
        } catch (Exception e) {
          ToyLog.d("Failed to authorization request :" + e);
          NXPOAuthProvider.this.onFailure("internal parsing error occurred.");
        }
      }
    });
  }

  protected void onFailure(final String errorMessage) {
    disposeAuthService();
    // Failures can arrive on callback threads, so the listener is posted to the UI thread;
    // currentActivity must already be set, which performAuthorizationRequest does first.
    currentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        OAuthResultListener listener = resultListener;
        if (listener != null) {
          listener.onFailure(errorMessage);
          // Clearing the listener after its first call drops any later failure from the same
          // attempt.
          resultListener = null;
        }
      }
    });
  }

  private void disposeAuthService() {
    // The null check lets dispose be requested repeatedly, as the token callback and onFailure
    // both do.
    if (authService != null) {
      authService.dispose();
      authService = null;
    }
  }

  /**
   * OAuth 진행 상태를 반환하는 listener
   */
  public interface OAuthResultListener {
    void onSuccess(@NonNull NXPProviderAuthenticationInfo authenticationInfo);

    /**
     * Receives the generic message or, on cancel, the localized text with the error code.
     */
    void onFailure(@NonNull String errorMessage);
  }
}
