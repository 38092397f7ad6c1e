package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;

import kr.co.callalin.npaccount.auth.result.NXPTermsListByGameTokenResult;

/**
 * Gets the terms of the account the credential names, with that account's answers
 * (/sdk/getTermsListByGameToken.nx).
 */
public class NXPGetTermsListByGameTokenRequest extends NXToyBoltRequest {
    public NXPGetTermsListByGameTokenRequest(@NonNull NXPAuthRequestCredential credential) {
        super(credential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getTermsListByGameToken.nx");
        setMessageBody(new HashMap<>());
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPTermsListByGameTokenResult.class);
    }
}
