package com.callalin.core.requestpostman.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.result.NXToyCreateTokenResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

/**
 * Asks the Bolt server for a new token for the signed-in account (/sdk/createNPToken.nx). Sent
 * and answered with the key derived from the account's npsn.
 */
public class NXToyCreateNPTokenRequest extends NXToyBoltRequest {
    public NXToyCreateNPTokenRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.PRIVATE, NXToyCryptoType.PRIVATE);

        addPathToHttpURL("/sdk/createNPToken.nx");
        setMessageBody(new HashMap<>());
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyCreateTokenResult.class);
    }
}
