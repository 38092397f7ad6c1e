package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

/**
 * Saves the signed-in account's answers to the terms and keeps its npToken (/sdk/agreeTermsWithoutUpdateToyToken.nx).
 */
public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyBoltRequest {
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(List<NXToyTerm> termsList) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/agreeTermsWithoutUpdateToyToken.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("terms", NXToyAgreeTermsRequest.termsBody(termsList));
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }
}
