package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The player's answer to a consent placement: agreementStatus 1 agreed, 2 not agreed (0 not answered), agreedAt the
 * ISO time of the answer.
 */
public class NXToyUserConsentResult extends NXToyResult {
    public int agreementStatus;
    public String agreedAt;

    public NXToyUserConsentResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
