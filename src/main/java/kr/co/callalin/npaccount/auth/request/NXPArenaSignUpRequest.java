package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXPArenaSignUpResponse;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes an Arena account with the e-mail address and the password's SHA-512 hash (/sdk/arenaSignUp.nx); its e-mail
 * address is verified next, with the code the server mails to it.
 */
public class NXPArenaSignUpRequest extends NXToyBoltRequest {
    public NXPArenaSignUpRequest(@NonNull String email, @NonNull String encryptedPassword, @NonNull String locale, @NonNull String uuid) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/arenaSignUp.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("passwd", encryptedPassword);
        body.put("locale", locale);
        body.put("uuid", uuid);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPArenaSignUpResponse.class);
    }
}
