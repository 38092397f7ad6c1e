package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user as the SDK keeps it (stored as JSON). type is the NXToyLoginType value;
 * LoginTypeNotLogined when nobody is signed in.
 */
public class NXToySession {

    /**
     * The NJ member of a session signed in through NJ.
     */
    public static class NjUserInfo {
        public long memberSN;
    }

    /**
     * The Arena member of a session signed in through Arena.
     */
    public static class ArenaUserInfo {
        public long globalUserNo;
    }

    private String userId;
    private String nptoken;
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
    private String umKey;
    private long nexonSn;
    private int nexonAuthLevel;
    private String nexonNickName;
    private String displayName;
    private String npaCode;
    private String emailId;
    private String sessionToken;
    private String externalAuthId;
    private boolean isBindBeanfun;
    private NXPSignInResultType signInResultType = NXPSignInResultType.Login;
    private List<NXToyTerm> loginTermsList;
    private NjUserInfo njUserInfo;
    private ArenaUserInfo arenaUserInfo;

    public NXToySession() {
    }

    NXToySession(@NonNull NXToySession other) {
        userId = other.userId;
        nptoken = other.nptoken;
        type = other.type;
        umKey = other.umKey;
        nexonSn = other.nexonSn;
        nexonAuthLevel = other.nexonAuthLevel;
        nexonNickName = other.nexonNickName;
        displayName = other.displayName;
        npaCode = other.npaCode;
        emailId = other.emailId;
        sessionToken = other.sessionToken;
        externalAuthId = other.externalAuthId;
        isBindBeanfun = other.isBindBeanfun;
        signInResultType = other.signInResultType;
        loginTermsList = other.loginTermsList == null ? null : new ArrayList<>(other.loginTermsList);
        njUserInfo = other.njUserInfo;
        arenaUserInfo = other.arenaUserInfo;
    }

    /**
     * @return a copy of this session with another token
     */
    @NonNull
    public NXToySession copyWith(@Nullable String npToken) {
        NXToySession copy = new NXToySession(this);
        copy.nptoken = npToken;
        return copy;
    }

    public String getUserId() {
        return userId;
    }

    public String getNptoken() {
        return nptoken;
    }

    public int getType() {
        return type;
    }

    public String getUMKey() {
        return umKey;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public int getNexonAuthLevel() {
        return nexonAuthLevel;
    }

    public String getNexonNickName() {
        return nexonNickName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNpaCode() {
        return npaCode;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getExternalAuthId() {
        return externalAuthId;
    }

    public boolean isBindBeanfun() {
        return isBindBeanfun;
    }

    @NonNull
    public NXPSignInResultType getSignInResultType() {
        return signInResultType == null ? NXPSignInResultType.Login : signInResultType;
    }

    @NonNull
    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList == null ? new ArrayList<>() : loginTermsList;
    }

    @Nullable
    public NjUserInfo getNjUserInfo() {
        return njUserInfo;
    }

    @Nullable
    public ArenaUserInfo getArenaUserInfo() {
        return arenaUserInfo;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setNptoken(String nptoken) {
        this.nptoken = nptoken;
    }

    void setType(int type) {
        this.type = type;
    }

    void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    void setUmKey(String umKey) {
        this.umKey = umKey;
    }

    void setNpaCode(String npaCode) {
        this.npaCode = npaCode;
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    void setNexonMember(long nexonSn, int nexonAuthLevel, String nexonNickName) {
        this.nexonSn = nexonSn;
        this.nexonAuthLevel = nexonAuthLevel;
        this.nexonNickName = nexonNickName;
    }

    /**
     * Sessions of the same user are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NXToySession)) {
            return false;
        }
        NXToySession other = (NXToySession) o;
        return userId == null ? other.userId == null : userId.equals(other.userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
