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
 * Links a member of a login type to the previous account (its guid and member id), so that the member signs in to
 * that account from then on (/sdk/linkMembership.nx).
 */
public class NXPLinkMembershipRequest extends NXToyBoltRequest {
    public NXPLinkMembershipRequest(@NonNull String memberId, int memberType, @NonNull String prevGuid, @NonNull String prevMemberId) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/linkMembership.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("memID", memberId);
        body.put("memType", memberType);
        body.put("prevGuid", prevGuid);
        body.put("prevMemID", prevMemberId);
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyResult.class);
    }
}
