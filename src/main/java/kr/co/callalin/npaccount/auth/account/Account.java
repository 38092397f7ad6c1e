package kr.co.callalin.npaccount.auth.account;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * A kind of account the signed-in user holds, which the user can delete.
 */
public interface Account {
    void delete(@NonNull Activity activity, @NonNull AccountDeletionCallback callback);
}
