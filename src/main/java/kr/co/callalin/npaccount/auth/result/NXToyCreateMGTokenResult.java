package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/createMGToken.nx: the migration token and when it expires (epoch ms).
 */
public class NXToyCreateMGTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String mgToken;
        public long expirationDate;
    }
}
