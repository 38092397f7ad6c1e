package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.plate.result.NXToyBasePlateResult;

/**
 * Gets the older service menu of a group (/sdk/getBasePlate.nx).
 */
public class NXToyGetBasePlateRequest extends NXToyBoltRequest {
    public NXToyGetBasePlateRequest(int group) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getBasePlate.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("group", group);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyBasePlateResult.class);
    }
}
