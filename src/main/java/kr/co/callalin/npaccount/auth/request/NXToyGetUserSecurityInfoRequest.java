package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/**
 * Reads the security settings (second factor) of a member (/sdk/getUserSecurityInfo.nx).
 */
public class NXToyGetUserSecurityInfoRequest extends NXToyBoltRequest {
    public NXToyGetUserSecurityInfoRequest(String authIdentifier, String deviceIdentifier, long memberSN) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getUserSecurityInfo.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("authIdentifier", authIdentifier);
        body.put("deviceIdentifier", deviceIdentifier);
        body.put("memberSN", memberSN);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyGetUserSecurityInfoResult.class);
    }
}
