package kr.co.callalin.npaccount.security.ngsm.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Token issued by the game security module for the signed-in user.
 */
public class NXPGetNgsmTokenResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String ngsmToken;
    }
}
