package kr.co.callalin.npaccount.auth.request;

import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * Saves the signed-in account's answers to the terms; the answer carries the account's new npToken (/sdk/agreeTerms.nx).
 */
public class NXToyAgreeTermsRequest extends NXToyBoltRequest {
    public NXToyAgreeTermsRequest(List<NXToyTerm> termsList, @Nullable String iivKey) {
        super(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.COMMON, NXToyCryptoType.COMMON);

        addPathToHttpURL("/sdk/agreeTerms.nx");
        Map<String, Object> body = new HashMap<>();
        body.put("terms", NXToyAgreeTermsRequest.termsBody(termsList));
        if (iivKey != null) {
            body.put("iivKey", iivKey);
        }
        setMessageBody(body);
        setMethod(NXToyRequestMethod.POST);
        setResultClass(NXToyAgreeTermResult.class);
    }

    /**
     * The answers as the server takes them: termID and isAgree of each term.
     */
    static List<Map<String, Object>> termsBody(List<NXToyTerm> termsList) {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (NXToyTerm term : termsList) {
            Map<String, Object> answer = new HashMap<>();
            answer.put("termID", term.termID);
            answer.put("isAgree", term.isAgree);
            terms.add(answer);
        }
        return terms;
    }
}
