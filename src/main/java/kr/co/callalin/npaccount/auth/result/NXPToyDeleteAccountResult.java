package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/deleteAccount.nx: csUrl, the customer service page, when a global account can't be deleted here.
 */
public class NXPToyDeleteAccountResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String csUrl;
    }
}
