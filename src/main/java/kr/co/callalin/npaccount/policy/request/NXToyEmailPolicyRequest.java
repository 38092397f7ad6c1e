package kr.co.callalin.npaccount.policy.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * Reads, sets or withdraws the ad e-mail consent of the user's address: /sdk/getEmailPolicy.nx,
 * /sdk/putEmailPolicy.nx, /sdk/deleteEmailPolicy.nx. The address travels encrypted with the user's key.
 */
public class NXToyEmailPolicyRequest extends NXToyBoltRequest {
    public static final String GET = "get";
    public static final String PUT = "put";
    public static final String DELETE = "delete";

    public NXToyEmailPolicyRequest(String action, String emailId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.PRIVATE, NXToyCryptoType.PRIVATE);

        addPathToHttpURL("/sdk/" + action + "EmailPolicy.nx");
        Map<String, Object> body = new HashMap<>();
        if (emailId != null) {
            body.put("emailId", emailId);
        }
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyEmailPolicyResult.class);
    }
}
