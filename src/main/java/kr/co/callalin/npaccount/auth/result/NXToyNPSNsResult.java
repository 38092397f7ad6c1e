package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;
import java.util.Map;

/**
 * Response of /sdk/getNPSNs.nx: npSNs holds one entry per member id sent (0 when not linked), and
 * linkWithSNS maps each linked member id to its NPSNs.
 */
public class NXToyNPSNsResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public List<Long>              npSNs;
        public Map<String, List<Long>> linkWithSNS;
    }
}
