package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;

/**
 * Receives the ad text message policy.
 */
public interface NXPGetAdMessagePolicyListener {
    void onResult(NXPGetAdMessagePolicyResult result);
}
