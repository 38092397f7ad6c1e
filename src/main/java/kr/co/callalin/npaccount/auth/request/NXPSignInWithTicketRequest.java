package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXPSignInWithTicketResponse;

/**
 * Signs in with the ticket the PlayNow page got for its member (/sdk/signInWithTicket.nx): the ticket
 * names the account, as there is no session yet. The answer is the account and its npToken.
 */
public class NXPSignInWithTicketRequest extends NXToyBoltRequest {
    public NXPSignInWithTicketRequest(@NonNull String ticket, @NonNull String uuid, @NonNull String uuid2) {
        super(new NXPAuthRequestCredential(null, null), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/signInWithTicket.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("ticket", ticket);
        body.put("uuid", uuid);
        body.put("uuid2", uuid2);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXPSignInWithTicketResponse.class);
    }
}
