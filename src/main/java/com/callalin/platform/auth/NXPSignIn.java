package com.callalin.platform.auth;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * A login provider that signs the user in and answers with its authentication info.
 */
public interface NXPSignIn {
    void signIn(@NonNull Activity activity, @NonNull NXPProviderAuthenticationListener listener);
}
