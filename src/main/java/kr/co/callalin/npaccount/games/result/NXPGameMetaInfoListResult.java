package kr.co.callalin.npaccount.games.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;

/**
 * Game meta info of several users, keyed by NPSN as a decimal string.
 */
public class NXPGameMetaInfoListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public Map<String, List<NXPGameMetaInfo>> contents;
    }
}
