package com.callalin.core.push.request.v2;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyPushRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Saves the signed-in user's push policies: POST {Push}/sdk/push/policy with the SDK's policies ("push": key to
 * enabled, e.g. "1" ad and "2" night) and the game's ("kind"), as JSON.
 */
public class NXToyPostPolicyRequest extends NXToyPushRequest {

    public NXToyPostPolicyRequest(Map<String, Object> toyPolicies, Map<String, Object> gamePolicies) {
        NXPApplicationConfigManager config = NXPApplicationConfigManager.getInstance();
        setMethod(NXToyRequestMethod.POST);
        setHttpURLWithoutPath(config.getServerURL(NXPApplicationConfigInterface.ServerType.Push));
        addPathToHttpURL("/sdk/push/policy");
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        header.put("x-toy-service-id", config.getServiceId());
        putMessageHeader(header);

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("svcID", config.getServiceId());
        body.put("npToken", NXToySessionManager.getInstance().getSession().getNptoken());
        body.put("udid", NXToyCommonPreferenceController.getInstance().getUUID());
        body.put("platform", "1");
        body.put("push", toyPolicies);
        body.put("kind", gamePolicies);
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
    }
}
