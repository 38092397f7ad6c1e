package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyNexonSNResult;

/**
 * Looks up the Nexon SN of a Nexon.com ID and password (/sdk/getNexonSNByNXKLogin.nx), the check of the ID/password dialog without sign-up.
 */
public class NXToyGetNexonSNByNXKLoginRequest extends NXToyBoltRequest {
    public NXToyGetNexonSNByNXKLoginRequest(String id, char[] password) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getNexonSNByNXKLogin.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("passwd", new String(password));
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyNexonSNResult.class);
    }
}
