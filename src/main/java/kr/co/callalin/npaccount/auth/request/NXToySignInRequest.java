package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * Signs a member of a login type in (/sdk/signIn.nx): the server answers the account (guid,
 * npSN) and its token. A guest signs in with the device's id and no password.
 */
public class NXToySignInRequest extends NXToyBoltRequest {
    public NXToySignInRequest(@NonNull NXPAuthRequestCredential credential, @NonNull String memberId, @Nullable char[] password,
                              @NonNull String deviceUUID, @NonNull String channelUUID, int loginType,
                              @Nullable NXToySignInRequestOptionalBody optionalBody) {
        super(credential, NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/signIn.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("memType", loginType);
        body.put("memID", memberId);
        body.put("passwd", password == null ? "" : new String(password));
        body.put("uuid", deviceUUID);
        body.put("uuid2", channelUUID);
        if (optionalBody != null && optionalBody.getEmail() != null) {
            body.put("email", optionalBody.getEmail());
        }
        if (optionalBody != null && optionalBody.getSecurityToken() != null) {
            body.put("securityToken", optionalBody.getSecurityToken());
        }
        if (optionalBody != null && optionalBody.getWebTicket() != null) {
            body.put("webTicket", optionalBody.getWebTicket());
        }
        if (optionalBody != null && optionalBody.getCfToken() != null) {
            body.put("cfToken", optionalBody.getCfToken());
        }
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(ToyLoginResult.class);
    }
}
