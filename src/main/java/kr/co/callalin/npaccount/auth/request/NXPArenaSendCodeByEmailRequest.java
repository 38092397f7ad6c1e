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
 * Sends a new verification code to the e-mail address of an Arena account that is not verified yet
 * (/sdk/arenaSendCodeByEmail.nx); the mail is in the given locale.
 */
public class NXPArenaSendCodeByEmailRequest extends NXToyBoltRequest {
    public NXPArenaSendCodeByEmailRequest(@NonNull String email, @NonNull String locale, @NonNull String uuid) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/arenaSendCodeByEmail.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("locale", locale);
        body.put("uuid", uuid);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
