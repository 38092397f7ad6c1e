package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The member behind a sign-in, as the sign-in answer carries it (nkUserInfo).
 */
public class NexonUserInfo extends NXClassInfo {
    public long NexonSN;

    public int MainAuthLevel;

    public String NickName;
}
