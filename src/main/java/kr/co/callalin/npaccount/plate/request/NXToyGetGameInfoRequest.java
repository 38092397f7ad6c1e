package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/**
 * Gets the game's rating and publisher information shown in the service menu (/sdk/getGameInfo.nx).
 */
public class NXToyGetGameInfoRequest extends NXToyBoltRequest {
    public NXToyGetGameInfoRequest() {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getGameInfo.nx");
        setMessageBody(new HashMap<String, Object>());
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyGameInfoResult.class);
    }
}
