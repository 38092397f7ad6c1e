package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/isRegisteredNPAA.nx: isRegistered is 1 when the e-mail account exists.
 */
public class NXToyCheckEmailAccountRegisteredResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public int isRegistered;
    }
}
