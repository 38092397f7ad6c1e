package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;

/**
 * Reads the game meta info of the given NPSNs (/sdk/getGameMetaInfoList.nx).
 */
public class NXPGetGameMetaInfoListRequest extends NXToyBoltRequest {
    public NXPGetGameMetaInfoListRequest(List<String> npsns) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getGameMetaInfoList.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("npsns", npsns);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPGameMetaInfoListResult.class);
    }
}
