package kr.co.callalin.npaccount.promotion.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts one click on a banner: its group, its sn and what was tapped (btnType 0 = image, 1 = button)
 * (/sdk/incrBannerClickCount.nx).
 */
public class NXToyIncrBannerClickCountRequest extends NXToyBoltRequest {
    public NXToyIncrBannerClickCountRequest(int groupCode, int sn, int btnType) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/incrBannerClickCount.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("groupCode", groupCode);
        body.put("sn", sn);
        body.put("btnType", btnType);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
