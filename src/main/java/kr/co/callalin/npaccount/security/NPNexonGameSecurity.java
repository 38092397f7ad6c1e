package kr.co.callalin.npaccount.security;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import callback.PolicyValidationCallback;
import kr.co.callalin.npaccount.listener.NPNgsListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;

/**
 * A game security module bundled with the game.
 */
public interface NPNexonGameSecurity {
    void initialize(@NonNull Activity activity, int serviceId, @NonNull PolicyValidationCallback callback);

    void run(@NonNull String contentID, @NonNull String nickName, @NonNull PolicyValidationCallback callback);

    void onPause();

    void onResume();

    void setNgsDetect(@NonNull NPNgsListener listener);

    void getNgsToken(@NonNull Context context, @NonNull NXPGetNgsmTokenListener listener);
}
