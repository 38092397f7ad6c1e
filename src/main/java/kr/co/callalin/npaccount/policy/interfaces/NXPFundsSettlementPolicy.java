package kr.co.callalin.npaccount.policy.interfaces;

import android.app.Activity;
import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The purchase-limit (funds settlement) policy; each answer is an NXToyFundsSettlementPolicyResult or an error.
 */
public interface NXPFundsSettlementPolicy {
    void getPolicy(Activity activity, NPListener listener);

    /**
     * @param birth the user's birth year and month, e.g. "200512"
     */
    void putPolicy(Context context, String birth, NPListener listener);
}
