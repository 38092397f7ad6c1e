package kr.co.callalin.npaccount.policy.interfaces;

import android.app.Activity;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The ad text message (SMS) consent of a phone number; each answer is an NXToyPhoneNumberPolicyResult or an error.
 */
public interface NXPPhoneNumberPolicy {
    void getPolicy(Activity activity, String phoneNumber, NPListener listener);

    void putPolicy(String phoneNumber, NPListener listener);

    void deletePolicy(String phoneNumber, NPListener listener);
}
