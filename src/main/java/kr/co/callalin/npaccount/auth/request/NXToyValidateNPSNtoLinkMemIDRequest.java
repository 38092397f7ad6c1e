package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Checks that a provider member id is linked to the signed-in NPSN (/sdk/validateNPSNtoLinkMemID.nx).
 */
public class NXToyValidateNPSNtoLinkMemIDRequest extends NXToyBoltRequest {
    public NXToyValidateNPSNtoLinkMemIDRequest(int memType, String memID) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/validateNPSNtoLinkMemID.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("memType", memType);
        body.put("memID", memID);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
