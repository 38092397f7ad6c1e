package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPToyEveRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;

/**
 * Asks the Eve server which of the placements have an event page for the signed-in user: POST
 * {eve gapi}/eve/v1/placements/visible with the service, the user and the placements, as JSON.
 */
public class NXPGetVisibleEvePlacementsRequest extends NXPToyEveRequest {
    public NXPGetVisibleEvePlacementsRequest(List<String> placements) {
        setMethod(NXToyRequestMethod.POST);
        setHttpURLWithoutPath(NXToyCommonPreferenceController.getInstance().getEveGApi());
        addPathToHttpURL("/eve/v1/placements/visible");
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        putMessageHeader(header);

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("serviceId", NXPApplicationConfigManager.getInstance().getServiceId());
        body.put("npsn", NXToySessionManager.getInstance().getSession().getUserId());
        body.put("npToken", NXToySessionManager.getInstance().getSession().getNptoken());
        body.put("placements", placements);
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
        setResultClass(NXPGetVisibleEvePlacementsResult.class);
    }
}
