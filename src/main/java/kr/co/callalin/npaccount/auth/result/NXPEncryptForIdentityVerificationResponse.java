package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/encryptForIdentityVerification.nx: what opens the identity verification page.
 */
public class NXPEncryptForIdentityVerificationResponse extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String state;
        public String webToken;
    }
}
