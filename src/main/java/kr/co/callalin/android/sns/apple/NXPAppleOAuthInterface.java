package kr.co.callalin.android.sns.apple;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Apple sign-in: signs the user in and keeps the signed-in user's id, ID token and email.
 */
public interface NXPAppleOAuthInterface {
    void signIn(@NonNull Activity activity, @Nullable SignInCallback callback);

    void signOut();

    boolean isConnected();

    @Nullable
    String getAccessToken();

    @Nullable
    String getEmail();

    @Nullable
    String getUserId();

    /**
     * The answer of a sign-in: the result bundle (user id, ID token, email, refresh token) or an error code and
     * message.
     */
    interface SignInCallback {
        void onSignIn(@NonNull Bundle result);

        void onFailed(int errorCode, @NonNull String errorMessage);
    }
}
