package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.internal.CheckMaintenanceResult;

/**
 * Asks whether the game server set in the request header is in maintenance (/sdk/checkMaintenance.nx).
 */
public class NXPCheckMaintenanceRequest extends NXToyBoltRequest {
    public NXPCheckMaintenanceRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/checkMaintenance.nx");
        Map<String, Object> body = new HashMap<>();
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(CheckMaintenanceResult.class);
    }
}
