package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Response of /sdk/getGameInfo.nx: the game's title, age rating and publisher.
 */
public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public String title;
        public String ageRating;
        public String companyName;
        public String companyNo;
    }
}
