package com.callalin.platform.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a login provider handed back: the login type, the user's id at the provider, its token and
 * e-mail, and, once the console web login gave one, a ticket.
 */
public class NXPProviderAuthenticationInfo implements Parcelable {
    public static final Parcelable.Creator<NXPProviderAuthenticationInfo> CREATOR = new Parcelable.Creator<NXPProviderAuthenticationInfo>() {
        @Override
        public NXPProviderAuthenticationInfo createFromParcel(Parcel parcel) {
            return new NXPProviderAuthenticationInfo(parcel);
        }

        @Override
        public NXPProviderAuthenticationInfo[] newArray(int size) {
            return new NXPProviderAuthenticationInfo[size];
        }
    };

    private final int loginType;
    @Nullable
    private final String providerUserId;
    @Nullable
    private final char[] accessToken;
    @Nullable
    private final String email;
    @Nullable
    private final String businessToken;
    @Nullable
    private String ticket;

    public NXPProviderAuthenticationInfo(int loginType, @Nullable String providerUserId, @Nullable char[] accessToken) {
        this(loginType, providerUserId, accessToken, null, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, @Nullable String providerUserId, @Nullable char[] accessToken, @Nullable String email) {
        this(loginType, providerUserId, accessToken, email, null);
    }

    public NXPProviderAuthenticationInfo(int loginType, @Nullable String providerUserId, @Nullable char[] accessToken, @Nullable String email, @Nullable String businessToken) {
        this.loginType = loginType;
        this.providerUserId = providerUserId;
        // The caller may zero-fill its array after handing it over, so a copy is kept.
        this.accessToken = accessToken != null ? accessToken.clone() : null;
        this.email = email;
        this.businessToken = businessToken;
    }

    /**
     * A copy of source, for the wrappers that add to a provider's answer.
     */
    protected NXPProviderAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo source) {
        this(source.loginType, source.providerUserId, source.accessToken, source.email, source.businessToken);
        this.ticket = source.ticket;
    }

    protected NXPProviderAuthenticationInfo(Parcel parcel) {
        // Read in the order writeToParcel writes.
        this.loginType = parcel.readInt();
        this.providerUserId = parcel.readString();
        this.accessToken = parcel.createCharArray();
        this.email = parcel.readString();
        this.businessToken = parcel.readString();
        this.ticket = parcel.readString();
    }

    public int getLoginType() {
        return loginType;
    }

    @Nullable
    public String getProviderUserId() {
        return providerUserId;
    }

    /**
     * A copy of the token, so the caller may zero-fill it when done.
     */
    @Nullable
    public char[] getAccessToken() {
        return accessToken != null ? accessToken.clone() : null;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getBusinessToken() {
        return businessToken;
    }

    @Nullable
    public String getTicket() {
        return ticket;
    }

    public boolean hasValidTicket() {
        return ticket != null && !ticket.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(loginType);
        parcel.writeString(providerUserId);
        parcel.writeCharArray(accessToken);
        parcel.writeString(email);
        parcel.writeString(businessToken);
        parcel.writeString(ticket);
    }

    /**
     * Makes a changed copy of an info; the original stays as it was.
     */
    public static class UpdateBuilder {
        private final NXPProviderAuthenticationInfo info;

        public UpdateBuilder(@NonNull NXPProviderAuthenticationInfo source) {
            this.info = new NXPProviderAuthenticationInfo(source);
        }

        public UpdateBuilder setTicket(@Nullable String ticket) {
            info.ticket = ticket;
            return this;
        }

        public NXPProviderAuthenticationInfo build() {
            return info;
        }
    }
}
