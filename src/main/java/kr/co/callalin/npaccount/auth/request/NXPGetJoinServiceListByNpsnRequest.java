package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

/**
 * The games the signed-in account plays, on mobile and on PC (/sdk/getJoinServiceListByNpsn.nx).
 */
public class NXPGetJoinServiceListByNpsnRequest extends NXToyBoltRequest {
    public NXPGetJoinServiceListByNpsnRequest(int loginType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getJoinServiceListByNpsn.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("memType", loginType);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPGetJoinServiceListByNpsnResult.class);
    }
}
