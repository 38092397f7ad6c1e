package com.callalin.platform.auth.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A provider's answer after the account's second factor was checked: the platform user id, the
 * security token, the device id the check ran on and the account's security state.
 */
public class NXPArenaProviderAuthenticationInfo extends NXPProviderAuthenticationInfo {
    @Nullable
    private final String platformUserId;
    @Nullable
    private final String securityToken;
    @Nullable
    private final String deviceId;
    private final int securityState;

    public NXPArenaProviderAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, @Nullable String platformUserId, @Nullable String securityToken, @Nullable String deviceId, int securityState) {
        super(providerAuthenticationInfo);
        this.platformUserId = platformUserId;
        this.securityToken = securityToken;
        this.deviceId = deviceId;
        this.securityState = securityState;
    }

    @Nullable
    public String getSecurityToken() {
        return securityToken;
    }
}
