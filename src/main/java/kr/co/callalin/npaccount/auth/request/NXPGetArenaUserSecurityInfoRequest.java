package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/**
 * Reads the second factor of the Arena account behind a provider's user (its login type, id and token)
 * or behind a platform user id (/sdk/getArenaUserSecurityInfo.nx).
 */
public class NXPGetArenaUserSecurityInfoRequest extends NXToyBoltRequest {
    public NXPGetArenaUserSecurityInfoRequest(@NonNull String authIdentifier, @NonNull String deviceIdentifier, int loginType,
                                              @Nullable String memberId, @Nullable char[] accessToken,
                                              @Nullable String platformUserId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getArenaUserSecurityInfo.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("authIdentifier", authIdentifier);
        body.put("deviceIdentifier", deviceIdentifier);
        body.put("memType", loginType);
        if (memberId != null) body.put("memID", memberId);
        if (accessToken != null) body.put("accessToken", new String(accessToken));
        if (platformUserId != null) body.put("platformUserId", platformUserId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyGetUserSecurityInfoResult.class);
    }
}
