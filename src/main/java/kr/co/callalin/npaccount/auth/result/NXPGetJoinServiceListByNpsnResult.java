package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Response of /sdk/getJoinServiceListByNpsn.nx: the names of the games the account plays on mobile and on PC.
 */
public class NXPGetJoinServiceListByNpsnResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<String> mobileList = new ArrayList<>();
        public List<String> pcList = new ArrayList<>();
    }
}
