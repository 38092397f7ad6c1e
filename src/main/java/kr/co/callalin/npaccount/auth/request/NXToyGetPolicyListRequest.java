package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

/**
 * Gets the signed-in user's policies for the device's network country (/sdk/getPolicyList.nx); MCC and MNC are 0
 * when unknown.
 */
public class NXToyGetPolicyListRequest extends NXToyBoltRequest {
    public NXToyGetPolicyListRequest(int mcc, int mnc) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getPolicyList.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("mcc", mcc);
        body.put("mnc", mnc);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyGetPolicyListResult.class);
    }
}
