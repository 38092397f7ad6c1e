package com.callalin.platform.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * What changed of the signed-in user, handed to NXToySessionManager.onUpdateUser. A value left
 * unset (null) keeps the session's value.
 */
public class NXPUpdatedUser {

    @Nullable
    private final String userId;
    @Nullable
    private final String npToken;
    @Nullable
    private final Integer loginType;
    @Nullable
    private final List<NXToyTerm> loginTermsList;
    @Nullable
    private final String umKey;
    @Nullable
    private final String npaCode;
    @Nullable
    private final String sessionToken;
    /** The member behind the sign-in (serial number, auth level, nickname); null keeps the session's. */
    @Nullable
    private final NXPUpdatedMember member;

    private NXPUpdatedUser(Builder builder) {
        userId = builder.userId;
        npToken = builder.npToken;
        loginType = builder.loginType;
        loginTermsList = builder.loginTermsList;
        umKey = builder.umKey;
        npaCode = builder.npaCode;
        sessionToken = builder.sessionToken;
        member = builder.member;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getNpToken() {
        return npToken;
    }

    @Nullable
    public Integer getLoginType() {
        return loginType;
    }

    @Nullable
    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    @Nullable
    public String getUmKey() {
        return umKey;
    }

    @Nullable
    public String getNpaCode() {
        return npaCode;
    }

    @Nullable
    public String getSessionToken() {
        return sessionToken;
    }

    @Nullable
    public NXPUpdatedMember getMember() {
        return member;
    }

    /** The member of a sign-in answer: its serial number, main auth level and nickname. */
    public static class NXPUpdatedMember {
        public final long serialNumber;
        public final int authLevel;
        @Nullable
        public final String nickName;

        public NXPUpdatedMember(long serialNumber, int authLevel, @Nullable String nickName) {
            this.serialNumber = serialNumber;
            this.authLevel = authLevel;
            this.nickName = nickName;
        }
    }

    public static class Builder {
        private String userId;
        private String npToken;
        private Integer loginType;
        private List<NXToyTerm> loginTermsList;
        private String umKey;
        private String npaCode;
        private String sessionToken;
        private NXPUpdatedMember member;

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setNpToken(@Nullable String npToken) {
            this.npToken = npToken;
            return this;
        }

        @NonNull
        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        @NonNull
        public Builder setLoginTermsList(@Nullable List<NXToyTerm> loginTermsList) {
            this.loginTermsList = loginTermsList;
            return this;
        }

        @NonNull
        public Builder setUmKey(@Nullable String umKey) {
            this.umKey = umKey;
            return this;
        }

        @NonNull
        public Builder setNpaCode(@Nullable String npaCode) {
            this.npaCode = npaCode;
            return this;
        }

        @NonNull
        public Builder setSessionToken(@Nullable String sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        @NonNull
        public Builder setMember(@Nullable NXPUpdatedMember member) {
            this.member = member;
            return this;
        }

        @NonNull
        public NXPUpdatedUser build() {
            return new NXPUpdatedUser(this);
        }
    }
}
