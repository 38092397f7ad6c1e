package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;

/**
 * Receives the maintenance state of a game server.
 */
public interface NXPCheckMaintenanceListener {
    void onResult(NXPCheckMaintenanceResult result);
}
