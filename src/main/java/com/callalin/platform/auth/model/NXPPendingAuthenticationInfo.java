/*
 * Holds the state of a sign-in that stopped partway, keyed by an error code, so it can be passed
 * between Android components as a Parcelable. Each public constructor sets the provider info and
 * error code plus one group of extra fields, and the getters return the fields unchanged.
 * writeToParcel and the private Parcel constructor write and read all nine fields in one fixed
 * order. CREATOR hooks that constructor into the Parcelable system.
 */
package com.callalin.platform.auth.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;

public class NXPPendingAuthenticationInfo implements Parcelable {
    /**
     * Required by Parcelable; the platform calls createFromParcel to rebuild an instance from
     * bytes written by writeToParcel.
     */
    public static final Parcelable.Creator<NXPPendingAuthenticationInfo> CREATOR = new Parcelable.Creator<NXPPendingAuthenticationInfo>() {
        @Override
        public NXPPendingAuthenticationInfo createFromParcel(Parcel parcel) {
            return new NXPPendingAuthenticationInfo(parcel);
        }

        @Override
        public NXPPendingAuthenticationInfo[] newArray(int size) {
            return new NXPPendingAuthenticationInfo[size];
        }
    };
    private String cfAltToken;
    private String emailId;
    private int errorCode;
    private int memberType;
    private long nexonSN;

    @NonNull
    private NXPProviderAuthenticationInfo providerAuthenticationInfo;
    private String userID;
    private String memberId;
    private int withdrawExpiresIn;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field this constructor does not set keeps its default: 0 for numbers and null for
     * strings.
     */
    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, int errorCode) {
        this.providerAuthenticationInfo = providerAuthenticationInfo;
        this.errorCode = errorCode;
    }

    /**
     * Both ints are positional: withdrawExpiresIn comes before errorCode, so swapping the
     * arguments compiles but stores the wrong values.
     */
    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, int withdrawExpiresIn, int errorCode) {
        this(providerAuthenticationInfo, errorCode);
        this.providerAuthenticationInfo = providerAuthenticationInfo;
        this.withdrawExpiresIn = withdrawExpiresIn;
    }

    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, long nexonSN, String userID, int errorCode) {
        this(providerAuthenticationInfo, errorCode);
        this.nexonSN = nexonSN;
        this.userID = userID;
    }

    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, String memberId, String userID, int memberType, int errorCode) {
        this(providerAuthenticationInfo, errorCode);
        this.memberId = memberId;
        this.userID = userID;
        this.memberType = memberType;
    }

    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, String emailId, int errorCode) {
        this(providerAuthenticationInfo, errorCode);
        this.emailId = emailId;
    }

    /**
     * The error code is not a parameter here; it is always
     * AuthErrorCode.NeedToSwapWithCfToken.value.
     */
    public NXPPendingAuthenticationInfo(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo, String cfAltToken) {
        this(providerAuthenticationInfo, AuthErrorCode.NeedToSwapWithCfToken.value);
        this.cfAltToken = cfAltToken;
    }

    @NonNull
    public NXPProviderAuthenticationInfo getProviderAuthenticationInfo() {
        return this.providerAuthenticationInfo;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getWithdrawExpiresIn() {
        return this.withdrawExpiresIn;
    }

    public long getNexonSN() {
        return this.nexonSN;
    }

    public String getUserID() {
        return this.userID;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public int getMemberType() {
        return this.memberType;
    }

    public String getEmailId() {
        return this.emailId;
    }

    public String getCfAltToken() {
        return this.cfAltToken;
    }

    /**
     * The order of writes is a contract with the Parcel constructor, which reads the same fields
     * in the same sequence. Adding, removing or reordering one here without matching it there
     * shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.providerAuthenticationInfo, flags);
        parcel.writeInt(this.errorCode);
        parcel.writeInt(this.withdrawExpiresIn);
        parcel.writeLong(this.nexonSN);
        parcel.writeString(this.userID);
        parcel.writeString(this.memberId);
        parcel.writeInt(this.memberType);
        parcel.writeString(this.emailId);
        parcel.writeString(this.cfAltToken);
    }

    private NXPPendingAuthenticationInfo(Parcel parcel) {
        NXPProviderAuthenticationInfo info = (NXPProviderAuthenticationInfo) parcel.readParcelable(NXPProviderAuthenticationInfo.class.getClassLoader());
        // A null provider info would break the @NonNull getter, so the failure is logged and a
        // placeholder with the not-logged-in login type and empty strings is substituted. The
        // remaining fields are still read, which keeps the parcel position in step.
        if (info == null) {
            ToyLog.e("Failed to readParcel NXPProviderAuthenticationInfo");
            info = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNotLogined.getValue(), "", "".toCharArray());
        }
        this.providerAuthenticationInfo = info;
        this.errorCode = parcel.readInt();
        this.withdrawExpiresIn = parcel.readInt();
        this.nexonSN = parcel.readLong();
        this.userID = parcel.readString();
        this.memberId = parcel.readString();
        this.memberType = parcel.readInt();
        this.emailId = parcel.readString();
        this.cfAltToken = parcel.readString();
    }
}
