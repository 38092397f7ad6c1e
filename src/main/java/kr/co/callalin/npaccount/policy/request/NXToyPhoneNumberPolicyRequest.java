package kr.co.callalin.npaccount.policy.request;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;

/**
 * Reads, sets or withdraws the ad text message (SMS) consent of a phone number: /sdk/getPhoneNumberPolicy.nx,
 * /sdk/putPhoneNumberPolicy.nx, /sdk/deletePhoneNumberPolicy.nx. The number travels encrypted with the user's key.
 */
public class NXToyPhoneNumberPolicyRequest extends NXToyBoltRequest {
    public static final String GET = "get";
    public static final String PUT = "put";
    public static final String DELETE = "delete";

    public NXToyPhoneNumberPolicyRequest(String action, String phoneNumber) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.PRIVATE, NXToyCryptoType.PRIVATE);

        addPathToHttpURL("/sdk/" + action + "PhoneNumberPolicy.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("phoneNumber", phoneNumber == null ? "" : phoneNumber);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyPhoneNumberPolicyResult.class);
    }
}
