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

    private NXPUpdatedUser(Builder builder) {
        userId = builder.userId;
        npToken = builder.npToken;
        loginType = builder.loginType;
        loginTermsList = builder.loginTermsList;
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

    public static class Builder {
        private String userId;
        private String npToken;
        private Integer loginType;
        private List<NXToyTerm> loginTermsList;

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
        public NXPUpdatedUser build() {
            return new NXPUpdatedUser(this);
        }
    }
}
