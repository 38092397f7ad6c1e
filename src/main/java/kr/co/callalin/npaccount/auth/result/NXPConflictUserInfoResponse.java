package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/getConflictUserInfo.nx: the e-mail of the account that moves (empty when it has none), when it
 * was last played and the page that explains the move.
 */
public class NXPConflictUserInfoResponse extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String email;
        public String lastAccessedAt;
        public String noticeUrl;
    }
}
