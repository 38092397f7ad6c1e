package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The server's check of a second-factor page's token (/sdk/validateSecurityInfoWithNexonOtp.nx): the
 * security token the sign-in is sent with and the account's security state.
 */
public class NXPValidateNexonOtpSecurityInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String toySecurityToken;
        public int    securityState;
    }
}
