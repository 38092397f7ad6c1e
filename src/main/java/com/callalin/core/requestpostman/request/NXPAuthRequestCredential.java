package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Who a request is sent for: the account id (guid, the user's npsn as text) and its token. Both
 * are null when nobody is signed in.
 */
public class NXPAuthRequestCredential {
    @Nullable
    private final String guid;
    @Nullable
    private final String npToken;

    public NXPAuthRequestCredential(@Nullable String guid, @Nullable String npToken) {
        this.guid = guid;
        this.npToken = npToken;
    }

    @Nullable
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getNpToken() {
        return npToken;
    }

    /**
     * The guid as a number; 0 when there is no guid or it is not a number.
     */
    public long getNpsn() {
        if (guid == null) {
            return 0L;
        }
        try {
            return Long.parseLong(guid.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The same account with another token.
     */
    @NonNull
    public NXPAuthRequestCredential copyWith(@Nullable String npToken) {
        return new NXPAuthRequestCredential(guid, npToken);
    }
}
