package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPToyDeleteAccountResult;

/**
 * Deletes the signed-in account (/sdk/deleteAccount.nx); a refused global account answers where its customer
 * service is (csUrl).
 */
public class NXPDeleteAccountRequest extends NXToyBoltRequest {
    public NXPDeleteAccountRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/deleteAccount.nx");
        setMessageBody(new HashMap<>());
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPToyDeleteAccountResult.class);
    }
}
