package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.model.NXToySignInRequestOptionalBody;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;

/**
 * Makes an e-mail account with its password and signs it in (/sdk/signUpNPAA.nx): the server answers
 * as a sign-in does (guid, npSN, npToken).
 */
public class NXToySignUpNPAARequest extends NXToyBoltRequest {
    public NXToySignUpNPAARequest(@NonNull String emailId, @NonNull String password, @Nullable NXToySignInRequestOptionalBody optionalBody) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/signUpNPAA.nx");
        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        Map<String, Object> body = new HashMap<>();
        body.put("memID", emailId);
        body.put("passwd", password);
        body.put("uuid", preference.getUUID());
        body.put("uuid2", preference.getUUID2());
        if (optionalBody != null && optionalBody.getEmail() != null) {
            body.put("email", optionalBody.getEmail());
        }
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(ToyLoginResult.class);
    }
}
