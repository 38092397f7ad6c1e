package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * Saves the answers to the terms of a sign-in that waits for them (/sdk/agreeTermsWithTicket.nx): the ticket of
 * that sign-in names the account, as there is no session yet. The answer carries the account's npToken.
 */
public class NXPAgreeTermsWithTicketRequest extends NXToyBoltRequest {
    public NXPAgreeTermsWithTicketRequest(@NonNull String ticket, String uuid, @Nullable String iivKey, List<NXToyTerm> termsList) {
        super(new NXPAuthRequestCredential(null, null), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/agreeTermsWithTicket.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("ticket", ticket);
        body.put("uuid", uuid);
        if (iivKey != null) {
            body.put("iivKey", iivKey);
        }
        body.put("terms", NXToyAgreeTermsRequest.termsBody(termsList));
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyAgreeTermResult.class);
    }
}
