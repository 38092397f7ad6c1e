package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Verifies an Arena account's e-mail address with the code mailed to it (/sdk/arenaVerifyCode.nx).
 */
public class NXPArenaVerifyCodeRequest extends NXToyBoltRequest {
    public NXPArenaVerifyCodeRequest(@NonNull String email, @NonNull String code, @NonNull String uuid) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/arenaVerifyCode.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("code", code);
        body.put("uuid", uuid);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
