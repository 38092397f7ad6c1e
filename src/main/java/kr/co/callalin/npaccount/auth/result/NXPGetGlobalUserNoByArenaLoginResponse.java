package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/getGlobalUserNoByArenaLogin.nx: the Arena account's global user number and the guid of the game
 * account it is linked to (empty when it is linked to none).
 */
public class NXPGetGlobalUserNoByArenaLoginResponse extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String globalUserNo;
        public String guid;
    }
}
