package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXPConflictUserInfoResponse;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the account that has to move to an Arena account (its login type and guid, with the token the sign-in answered
 * for the move) for the migration notice (/sdk/getConflictUserInfo.nx).
 */
public class NXPConflictUserInfoRequest extends NXToyBoltRequest {
    public NXPConflictUserInfoRequest(int prevMemberType, @NonNull String prevGuid, @NonNull String token) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getConflictUserInfo.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("prevMemType", prevMemberType);
        body.put("prevGuid", prevGuid);
        body.put("token", token);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPConflictUserInfoResponse.class);
    }
}
