package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPEncryptForIdentityVerificationResponse;

/**
 * Asks for the state and web token that open the identity verification page
 * for the signed-in account (/sdk/encryptForIdentityVerification.nx).
 */
public class NXPEncryptForIdentityVerificationRequest extends NXToyBoltRequest {
    public NXPEncryptForIdentityVerificationRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/encryptForIdentityVerification.nx");
        setMessageBody(new HashMap<>());
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPEncryptForIdentityVerificationResponse.class);
    }
}
