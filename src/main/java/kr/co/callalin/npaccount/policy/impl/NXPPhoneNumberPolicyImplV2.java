package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;

import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.policy.request.NXToyPhoneNumberPolicyRequest;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The phone number policy on the policy API v2 (Bolt): the server keeps the consent by number and user.
 */
public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy {
    @Override
    public void getPolicy(Activity activity, String phoneNumber, NPListener listener) {
        post(NXToyPhoneNumberPolicyRequest.GET, phoneNumber, listener);
    }

    @Override
    public void putPolicy(String phoneNumber, NPListener listener) {
        post(NXToyPhoneNumberPolicyRequest.PUT, phoneNumber, listener);
    }

    @Override
    public void deletePolicy(String phoneNumber, NPListener listener) {
        post(NXToyPhoneNumberPolicyRequest.DELETE, phoneNumber, listener);
    }

    private static void post(String action, String phoneNumber, NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyPhoneNumberPolicyRequest(action, phoneNumber), result -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }
}
