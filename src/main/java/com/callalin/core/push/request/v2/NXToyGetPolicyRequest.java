package com.callalin.core.push.request.v2;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.push.result.v2.NXToyGetPolicyResult;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the signed-in user's push policies: GET {Push}/sdk/push/policy/{svcID}/{npToken}, the locale in a header
 * (for the policies' names). The answer is an NXToyGetPolicyResult.
 */
public class NXToyGetPolicyRequest extends NXToyPushRequest {

    public NXToyGetPolicyRequest(String locale) {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        setMethod(NXToyRequestMethod.GET);
        setHttpURLWithoutPath(config.getServerURL(NXPApplicationConfigInterface.ServerType.Push));
        addPathToHttpURL("/sdk/push/policy/" + config.getServiceId() + "/"
                + NXToySessionManager.getInstance().getSession().getNptoken());
        Map<String, String> header = new HashMap<>();
        header.put("locale", locale);
        header.put("x-toy-service-id", config.getServiceId());
        putMessageHeader(header);
        setResultClass(NXToyGetPolicyResult.class);
    }
}
