package kr.co.callalin.npaccount.board.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The community's count of new records, for the game's badge.
 */
public class NXPCommunityAlarmInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPCommunityAlarmInfoResult() {
        super();
    }

    public NXPCommunityAlarmInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public int newRecordNum;
    }
}
