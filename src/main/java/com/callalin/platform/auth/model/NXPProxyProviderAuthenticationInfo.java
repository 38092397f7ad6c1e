package com.callalin.platform.auth.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;

/**
 * A provider's answer obtained through another app, with the login type that app signed in with.
 */
public class NXPProxyProviderAuthenticationInfo extends NXPProviderAuthenticationInfo {
    @Nullable
    private final NXToyLoginType proxyLoginType;

    public NXPProxyProviderAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, @Nullable NXToyLoginType proxyLoginType) {
        super(providerAuthenticationInfo);
        this.proxyLoginType = proxyLoginType;
    }
}
