package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;

/**
 * Hands the token the second-factor page answered to the server, which checks it and answers the
 * security token the sign-in is sent with (/sdk/validateSecurityInfoWithNexonOtp.nx).
 */
public class NXPValidateSecurityInfoWithNexonOtpRequest extends NXToyBoltRequest {
    public NXPValidateSecurityInfoWithNexonOtpRequest(@NonNull String globalUserNo, @NonNull String deviceIdentifier,
                                                      @NonNull String mfaVerifyResultToken) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/validateSecurityInfoWithNexonOtp.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("globalUserNo", globalUserNo);
        body.put("deviceIdentifier", deviceIdentifier);
        body.put("mfaVerifyResultToken", mfaVerifyResultToken);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPValidateNexonOtpSecurityInfoResult.class);
    }
}
