package kr.co.callalin.npaccount.auth.account;

import androidx.annotation.Nullable;

import com.callalin.platform.auth.model.NXPAuthError;

/**
 * Told how an account deletion ended: null when the account was deleted, else why not.
 */
public interface AccountDeletionCallback {
    void onResult(@Nullable NXPAuthError error);
}
