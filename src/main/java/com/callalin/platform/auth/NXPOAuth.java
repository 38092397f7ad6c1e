package com.callalin.platform.auth;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A login provider whose access token can be renewed.
 */
public interface NXPOAuth {
    void refreshAccessToken(@NonNull Context applicationContext, @NonNull RefreshAccessTokenCallback callback);

    interface RefreshAccessTokenCallback {
        void onSuccess(@NonNull String accessToken);

        void onFailure(int errorCode, String errorText, String errorDetail);
    }
}
