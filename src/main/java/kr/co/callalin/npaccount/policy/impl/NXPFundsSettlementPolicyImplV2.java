package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;
import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.request.NXToyFundsSettlementPolicyRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The purchase-limit policy on the policy API v2 (Bolt), for the device's network country.
 */
public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {
    @Override
    public void getPolicy(Activity activity, NPListener listener) {
        post(activity, null, listener);
    }

    @Override
    public void putPolicy(Context context, String birth, NPListener listener) {
        post(context, birth == null ? "" : birth, listener);
    }

    private static void post(Context context, String birth, NPListener listener) {
        int mcc = 0;
        int mnc = 0;
        try {
            // Both codes are parsed before either is kept: one that is not numeric leaves both 0.
            String mccText = NXTelephonyUtil.getMcc(context);
            String mncText = NXTelephonyUtil.getMnc(context);
            int parsedMcc = mccText == null ? 0 : Integer.parseInt(mccText);
            int parsedMnc = mncText == null ? 0 : Integer.parseInt(mncText);
            mcc = parsedMcc;
            mnc = parsedMnc;
        } catch (NumberFormatException ignore) {
            // sent as 0, 0
        }
        NXToyRequestPostman.getInstance().postRequest(new NXToyFundsSettlementPolicyRequest(mcc, mnc, birth), result -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
