package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/agreeTermsWithoutUpdateToyToken.nx: the account's npToken, kept as it was.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
