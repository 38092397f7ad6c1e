package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told of changes of the signed-in user: onChange when another user signs in or the user signs
 * out (null), onUpdate when the same user's session is updated (for example a new token).
 */
public interface NXPToySessionObserver {
    void onChange(@Nullable NXToySession session);

    void onUpdate(@NonNull NXToySession session);
}
