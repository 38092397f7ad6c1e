package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXPGetGlobalUserNoByArenaLoginResponse;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs in to an Arena account with its e-mail address and the password's SHA-512 hash to read its global user number
 * and the game account it is linked to, if any (/sdk/getGlobalUserNoByArenaLogin.nx).
 */
public class NXPGetGlobalUserNoByArenaLoginRequest extends NXToyBoltRequest {
    public NXPGetGlobalUserNoByArenaLoginRequest(@NonNull String email, @NonNull String encryptedPassword, @NonNull String uuid, @NonNull String uuid2) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/getGlobalUserNoByArenaLogin.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("passwd", encryptedPassword);
        body.put("uuid", uuid);
        body.put("uuid2", uuid2);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPGetGlobalUserNoByArenaLoginResponse.class);
    }
}
