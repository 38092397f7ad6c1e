package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;

/**
 * Asks for the encrypted token of the signed-in account's membership, which opens its unregister page
 * (/sdk/getEncryptTokenByNexonSN.nx).
 */
public class NXPGetEncryptTokenByNexonSNRequest extends NXToyBoltRequest {
    public NXPGetEncryptTokenByNexonSNRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getEncryptTokenByNexonSN.nx");
        setMessageBody(new HashMap<>());
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPGetEncryptTokenByNexonSNResult.class);
    }
}
