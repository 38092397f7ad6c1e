package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks that a migration token is known and not expired (/sdk/validateMGToken.nx), before anything is restored.
 */
public class NXToyValidateMGTokenRequest extends NXToyBoltRequest {
    public NXToyValidateMGTokenRequest(@NonNull String mgToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/validateMGToken.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("mgToken", mgToken);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
