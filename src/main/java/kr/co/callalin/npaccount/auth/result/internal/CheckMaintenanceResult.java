package kr.co.callalin.npaccount.auth.result.internal;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.internal.model.ToyMaintenanceInfo;

/**
 * Response of /sdk/checkMaintenance.nx. maintenanceInfo is set while the game server is in
 * maintenance.
 */
public class CheckMaintenanceResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet extends NXClassInfo {
        public ToyMaintenanceInfo maintenanceInfo;
    }
}
