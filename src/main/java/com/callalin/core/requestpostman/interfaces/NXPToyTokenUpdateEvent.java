package com.callalin.core.requestpostman.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Told when a request layer refreshed the token of an account (guid) or found it no longer valid.
 * guid is null when the layer does not know the account.
 */
public interface NXPToyTokenUpdateEvent {
    void onUpdateToken(@Nullable String guid, @NonNull String npToken);

    void onDeleteToken(@Nullable String guid, @NonNull String npToken);
}
