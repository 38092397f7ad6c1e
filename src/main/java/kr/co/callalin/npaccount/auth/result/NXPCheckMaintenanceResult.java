package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

/**
 * Maintenance state of a game server, handed to the game.
 */
public class NXPCheckMaintenanceResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXPCheckMaintenanceResult(int errorCode, String errorText) {
        super(errorCode, errorText);
    }

    public static class ResultSet extends NXClassInfo {
        public NXPToyServiceMaintenanceData maintenanceData;
    }
}
