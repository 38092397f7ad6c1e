package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;

/**
 * Starts the SDK session on the server (/sdk/enterToy.nx). The answer is not encrypted.
 */
public class NXToyEnterToyRequest extends NXToyBoltRequest {
    public NXToyEnterToyRequest(int mnc, int mcc) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.NONE);

        addPathToHttpURL("/sdk/enterToy.nx");
        // The terms and policy API versions tell the server which terms format the client reads.
        Map<String, Object> body = new HashMap<>();
        body.put("mcc", mcc);
        body.put("mnc", mnc);
        body.put("termsApiVer", NXToyCommonPreferenceController.getInstance().getTermsApiVer());
        body.put("policyApiVer", NXToyCommonPreferenceController.getInstance().getPolicyApiVer());
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(EnterToyResult.class);
    }
}
