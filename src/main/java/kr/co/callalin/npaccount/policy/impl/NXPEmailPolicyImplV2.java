package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;

import kr.co.callalin.npaccount.policy.request.NXToyEmailPolicyRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The e-mail policy on the policy API v2 (Bolt): the server keeps the consent by address and user; a read names
 * no address (the server knows the user's).
 */
public class NXPEmailPolicyImplV2 {
    public void getPolicy(Context context, NPListener listener) {
        post(NXToyEmailPolicyRequest.GET, null, listener);
    }

    public void putPolicy(String emailId, NPListener listener) {
        post(NXToyEmailPolicyRequest.PUT, emailId, listener);
    }

    public void deletePolicy(String emailId, NPListener listener) {
        post(NXToyEmailPolicyRequest.DELETE, emailId, listener);
    }

    private static void post(String action, String emailId, NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyEmailPolicyRequest(action, emailId), result -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
