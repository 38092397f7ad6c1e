package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/getEmailUserInfo.nx: the account's e-mail address, and its member id in extend.
 */
public class NXToyEmailUserInfoResult extends NXToyResult {
    public String email;
    public Extend extend = new Extend();

    public static class Extend extends NXClassInfo {
        public String id;
    }
}
