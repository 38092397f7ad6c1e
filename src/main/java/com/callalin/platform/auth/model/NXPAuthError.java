/*
 * Carries an authentication failure as a fixed code, text and detail, plus a map of extra data
 * whose contents depend on which constructor built it. The three-argument form leaves the map
 * empty. The four-argument form adds the provider info, and the seven-argument form also adds user
 * id, member id and member type. Each entry goes under one of the public key constants, which
 * readers use to look it up.
 */
package com.callalin.platform.auth.model;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class NXPAuthError {
    @NonNull
    public final Map<String, Object> dataSet;
    public static final String KEY_MEMBER_ID = "memberId";
    public static final String KEY_MEMBER_TYPE = "memberType";
    public static final String KEY_PROVIDER_AUTHENTICATION_INFO = "NXPProviderAuthenticationInfo";
    public static final String KEY_USER_ID = "userID";
    public final int errorCode;
    public final String errorDetail;
    public final String errorText;

    public NXPAuthError(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
        this.dataSet = new HashMap();
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXPAuthError(int errorCode, String errorText, String errorDetail, @NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        this(errorCode, errorText, errorDetail);
        this.dataSet.put(KEY_PROVIDER_AUTHENTICATION_INFO, providerAuthenticationInfo);
    }

    public NXPAuthError(int errorCode, String errorText, String errorDetail, @NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, String userID, @NonNull String memberId, int memberType) {
        this(errorCode, errorText, errorDetail);
        this.dataSet.put(KEY_PROVIDER_AUTHENTICATION_INFO, providerAuthenticationInfo);
        this.dataSet.put(KEY_USER_ID, userID);
        this.dataSet.put(KEY_MEMBER_ID, memberId);
        // Stored boxed, so readers must cast this entry to Integer, not to Long or another type.
        this.dataSet.put(KEY_MEMBER_TYPE, Integer.valueOf(memberType));
    }
}
