package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * Gets the terms of the service for the given place (e.g. "baseplate") (/sdk/getTermsList.nx).
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {
    public NXToyGetTermsListRequest(String type) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getTermsList.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyTermsListResult.class);
    }
}
