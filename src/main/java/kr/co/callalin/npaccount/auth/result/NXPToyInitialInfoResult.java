package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

/**
 * Result of SDK initialization. A failure caused by maintenance or a block carries its details.
 */
public class NXPToyInitialInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public NXPToyServiceMaintenanceData maintenanceData;
        public NXPToyNsrrsPenaltyInfo       nsrrsPenaltyInfo;
    }
}
