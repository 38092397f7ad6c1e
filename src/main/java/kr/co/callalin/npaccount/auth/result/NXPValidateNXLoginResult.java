package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The Nexon.com account an ID and password name: its member id, type, guid and Nexon SN.
 */
public class NXPValidateNXLoginResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String memberId;
        public int memberType;
        public String guid;
        public long nexonSN;
    }
}
