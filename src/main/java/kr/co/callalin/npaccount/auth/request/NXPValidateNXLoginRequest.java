package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPValidateNXLoginResult;

/**
 * Checks a Nexon.com ID and password before the member signs in with them (/sdk/validateNXLogin.nx); an inactive account answers INACTIVE_ACCOUNT with the account's ids.
 */
public class NXPValidateNXLoginRequest extends NXToyBoltRequest {
    public NXPValidateNXLoginRequest(String id, char[] password) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/validateNXLogin.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("id", id);
        body.put("passwd", new String(password));
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPValidateNXLoginResult.class);
    }
}
