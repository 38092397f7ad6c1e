package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/getEncryptTokenByNexonSN.nx: the encrypted token the unregister page is opened with.
 */
public class NXPGetEncryptTokenByNexonSNResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String encrypt;
    }
}
