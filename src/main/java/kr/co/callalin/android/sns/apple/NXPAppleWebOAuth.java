/*
 * Signs in with Apple through a web page shown in a dialog and caches the returned user id, id
 * token and email in private shared preferences. signIn builds the login URL from the server
 * config, the client id and the URL-encoded app id, then opens a web dialog with two custom-scheme
 * handlers. The success handler reads a "token" query parameter as JSON, decodes the user claims
 * from the id token's payload, stores them and reports a Bundle. The fail handler maps an "error"
 * parameter to a cancel or server error code. The pending callback and the open dialog are shared
 * state; each dispatch takes the callback and clears it, so later dispatches do nothing.
 */
package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

import org.json.JSONObject;

public class NXPAppleWebOAuth implements NXPAppleOAuthInterface
{
	private static final String APPLE_OAUTH_PREF_NAME = "nxpAppleSignInOAuthPreference";
	private static final String APPLE_SIGN_IN_COMPLETE_SCHEME = "nexon://apple-sign-in/complete";
	private static final String APPLE_SIGN_IN_FAIL_SCHEME = "nexon://apple-sign-in/fail";
	private static final String APPLE_SIGN_IN_WEB_URL = "%s/page/appleid/login/%s.nx?bundleid=%s";

	private static final String APPLE_SIGN_IN_USER_CANCELLED_MESSAGE = "user_cancelled_authorize";

	private static final String USER_ID_PREF_KEY_NAME = "nxpAppleSignInUserIdKey";
	private static final String ID_TOKEN_PREF_KEY_NAME = "nxpAppleSignInIdTokenKey";
	private static final String EMAIL_PREF_KEY_NAME = "nxpAppleSignInEmailKey";

    /**
     * Keys of the Bundle passed to onSignIn; the refresh token is only ever delivered here, never
     * stored.
     */
    static final String KEY_USERID = "userId";
    static final String KEY_ID_TOKEN = "idToken";
    static final String KEY_ID_EMAIL = "email";
    static final String KEY_ID_REFRESH_TOKEN = "refreshToken";


	private final SharedPreferences preferences;
	private final NXToyLocaleManager localeManager;
	/**
	 * Guards the take-and-clear of signInCallback and appleSignInWebDialog in the dispatch and
	 * dismiss helpers.
	 */
	private final Object lock = new Object();

	private SignInCallback signInCallback;
	private NXPWebDialog appleSignInWebDialog;

    public NXPAppleWebOAuth(@NonNull Context appContext)
    {
    	this.preferences = appContext.getSharedPreferences(APPLE_OAUTH_PREF_NAME, Context.MODE_PRIVATE);
    	this.localeManager = NXToyLocaleManager.getInstance(appContext);
	}

    @Override
	public void signIn(@NonNull Activity activity, @Nullable final SignInCallback callback)
	{
		// A non-null dialog marks a sign-in in progress; the new caller gets ALREADY_IN_PROGRESS
		// and the stored callback is left untouched.
		if (appleSignInWebDialog != null)
		{
			if (callback != null)
			{
				String errorMessage = localeManager.getString(R.string.npres_auth_apple_sign_in_already_in_progress);
				callback.onFailed(NXToyErrorCode.APPLE_AUTH_ALREADY_IN_PROGRESS.getCode(), errorMessage);
			}

			return;
		}

		// Stored before the URL check so that dispatchFailResult below can reach it.
		signInCallback = callback;

		String signInUrl = getSignInUrl();
		if (NXStringUtil.isNullOrEmpty(signInUrl))
		{
			dispatchFailResult(NXToyErrorCode.APPLE_AUTH_INTERNAL_ERROR.getCode(),
					localeManager.getString(R.string.npres_auth_apple_internal_logic_error));

			return;
		}

		// WebView Dialog 생성
		// WebView 에 Scheme Callback 등록
		NXPWebInfo webInfo = new NXPWebInfo(signInUrl);
		webInfo.setTitle(localeManager.getString(R.string.npres_auth_sign_in_with_apple_webview_title));
		webInfo.addSchemeAction(APPLE_SIGN_IN_COMPLETE_SCHEME, createSchemeActionForSucceed());
		webInfo.addSchemeAction(APPLE_SIGN_IN_FAIL_SCHEME, createSchemeActionForFail());

		appleSignInWebDialog = NXPWebDialog.newInstance(activity, webInfo,  true);
		// Closing the dialog reports a user cancel, but if a scheme handler already dispatched,
		// the callback is null and nothing is sent. Clearing the field lets a later signIn start.
		appleSignInWebDialog.setCloseListener(result ->
		{
			dispatchFailResult(NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode(), "user canceled");
			appleSignInWebDialog = null;
		});

		appleSignInWebDialog.showDialog(activity, "NXPWebDialog");
    }

    @Override
    public void signOut()
    {
		// Only these three values are stored, so removing them leaves the getters returning null
		// and isConnected false.
		preferences.edit()
				.remove(USER_ID_PREF_KEY_NAME)
				.remove(ID_TOKEN_PREF_KEY_NAME)
				.remove(EMAIL_PREF_KEY_NAME)
				.apply();
    }

	@Override
    public boolean isConnected()
    {
        // Connected means a non-empty id token is cached; getAccessToken returns that id token.
        return NXStringUtil.isNotEmpty(getAccessToken());
    }

    @Override
    public @Nullable String getAccessToken()
    {
		return preferences.getString(ID_TOKEN_PREF_KEY_NAME, null);
    }

	@Override
	public String getEmail()
	{
		return preferences.getString(EMAIL_PREF_KEY_NAME, null);
	}

	@Override
	public @Nullable String getUserId()
    {
    	return preferences.getString(USER_ID_PREF_KEY_NAME, null);
    }

    private NXPWebSchemeActionListener createSchemeActionForSucceed()
    {
    	return (uri, queryString) ->
		{
			ToyLog.dd("queryString received");

			Map<String, String> map = NXStringUtil.parseQueryString(queryString);

			String idToken = null;
			String refreshToken = null;
			String userId = null;
			String email = null;

			try
			{
				// A missing "token" becomes an empty string, which JSONObject rejects. getString
				// also throws on a missing key, and the catch below leaves the values null.
				JSONObject oauthTokens = new JSONObject(NXStringUtil.getOrEmpty(map.get("token")));
				idToken = oauthTokens.getString("id_token");
				refreshToken = oauthTokens.getString("refresh_token");

				JSONObject userJson = parseUserJson(idToken);
				if (userJson != null)
				{
					// optString falls back to an empty string: an empty sub fails the check below,
					// while an empty email is still saved and returned.
					userId = userJson.optString("sub", "");
					email = userJson.optString("email", "");
				}
			}
			catch (Exception e)
			{
				ToyLog.e("appleOAuth queryString parse exception. message:" + e.getMessage());
			}

			// User id, id token and refresh token are required; email is not.
			if (NXStringUtil.isNullOrEmpty(userId) || NXStringUtil.isNullOrEmpty(idToken) || NXStringUtil.isNullOrEmpty(refreshToken))
			{
				dispatchFailResult(NXToyErrorCode.APPLE_AUTH_PARSE_ERROR.getCode(),
						localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed));
				dismissSignInWebDialog();
			}
			else
			{
				preferences.edit()
						.putString(USER_ID_PREF_KEY_NAME, userId)
						.putString(ID_TOKEN_PREF_KEY_NAME, idToken)
						.putString(EMAIL_PREF_KEY_NAME, email)
						.apply();

				Bundle resultBundle = new Bundle();
				resultBundle.putString(KEY_USERID, userId);
				resultBundle.putString(KEY_ID_EMAIL, email);
				resultBundle.putString(KEY_ID_REFRESH_TOKEN, refreshToken);
				resultBundle.putString(KEY_ID_TOKEN, idToken);

				// Dispatching before dismissing clears the callback first, so a close event raised
				// by the dismissal finds no callback to report a cancel to.
				dispatchSignInResult(resultBundle);
				dismissSignInWebDialog();
			}
		};
    }

    private NXPWebSchemeActionListener createSchemeActionForFail()
    {
    	return (uri, queryString) ->
		{
			Map<String, String> resultMap = NXStringUtil.parseQueryString(queryString);

			String errorMessage = resultMap.get("error");
			if (NXStringUtil.isNullOrEmpty(errorMessage))
			{
				errorMessage = localeManager.getString(R.string.npres_auth_apple_server_response_data_parsing_failed);
			}

			// For example error=user_cancelled_authorize gives APPLE_AUTH_USER_CANCELED; any other
			// text, or the localized parse-failure text used when it is missing, gives
			// APPLE_AUTH_SERVER_ERROR.
			int errorCode = APPLE_SIGN_IN_USER_CANCELLED_MESSAGE.equals(errorMessage)
					? NXToyErrorCode.APPLE_AUTH_USER_CANCELED.getCode()
					: NXToyErrorCode.APPLE_AUTH_SERVER_ERROR.getCode();

			dispatchFailResult(errorCode, errorMessage);

			dismissSignInWebDialog();
		};
    }

    private @Nullable String getSignInUrl()
    {
    	NXPApplicationConfigManager appConfig = NXPApplicationConfigManager.getInstance();
    	final String bundleId;
    	try
		{
			bundleId = URLEncoder.encode(NXToyCommonPreferenceController.getInstance().getAppId(), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			ToyLog.e("appleSignIn getSignInUrl exception", "error", e.toString());
			// signIn treats this null as an internal error.
			return null;
		}

    	// Fills the three %s in order: with server base B, client id C and encoded app id A the
    	// result is B/page/appleid/login/C.nx?bundleid=A.
    	return String.format(APPLE_SIGN_IN_WEB_URL, appConfig.getServerURL(NXPApplicationConfigInterface.ServerType.Bolt), appConfig.getClientId(), bundleId);
    }

    private @Nullable JSONObject parseUserJson(@Nullable String idToken)
	{
		if (NXStringUtil.isNullOrEmpty(idToken))
		{
			return null;
		}

		try
		{
			// A JWT is header.payload.signature; the claims are in index 1, so fewer than two
			// segments cannot hold them.
			String[] idTokenSet = idToken.split("\\.");

			if (idTokenSet.length < 2)
			{
				ToyLog.e("appleSignIn encodedUser parse failed", "error", "idTokenSet is invalid");
				return null;
			}

			// JWT segments are base64url ('-' and '_'), which the default alphabet rejects.
			String encodedUser = idTokenSet[1];
			String userJsonStr = NXStringUtil.base64DecodeStr(encodedUser, Base64.URL_SAFE);

			return new JSONObject(userJsonStr);
		}
		catch (Exception e)
		{
			ToyLog.e("appleSignIn encodedUser parse failed", "error", e.toString());
			return null;
		}
	}

	private void dismissSignInWebDialog()
	{
		synchronized (lock)
		{
			// Swapping under the lock means only one caller gets the dialog to dismiss, even if
			// two handlers run.
			NPDialogBase dialogBase = appleSignInWebDialog;
			appleSignInWebDialog = null;

			if (dialogBase != null)
			{
				dialogBase.dismiss();
            }
		}
	}

	private void dispatchSignInResult(Bundle resultBundle)
	{
		synchronized (lock)
		{
            SignInCallback callback = signInCallback;
            signInCallback = null;

            if (callback != null)
            {
                callback.onSignIn(resultBundle);
            }
        }
    }

    private void dispatchFailResult(int errorCode, String errorMessage) {
        synchronized (lock) {
            SignInCallback callback = signInCallback;
            signInCallback = null;

            if (callback != null)
            {
                callback.onFailed(errorCode, errorMessage);
            }
        }
    }
}
