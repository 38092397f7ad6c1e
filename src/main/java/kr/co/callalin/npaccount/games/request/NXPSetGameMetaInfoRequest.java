package kr.co.callalin.npaccount.games.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Stores the signed-in user's game meta info (/sdk/setGameMetaInfo.nx).
 */
public class NXPSetGameMetaInfoRequest extends NXToyBoltRequest {
    public NXPSetGameMetaInfoRequest(String worldId, String characterId, Map<String, String> meta) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/setGameMetaInfo.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("worldId", worldId);
        body.put("characterId", characterId);
        body.put("meta", meta);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPGameMetaInfoResult.class);
    }
}
