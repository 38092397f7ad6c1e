/*
 * Adapts a single NPListener callback into a call on NXPPolicyManager for the ad-message policy
 * flow. The constructor captures every argument the handler needs, and onResult forwards them
 * together with the arriving result.
 */
package kr.co.callalin.npaccount.policy;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.listener.NPListener;

public final class NXPAdMessagePolicyListener implements NPListener {
    public final NXPPolicyManager policyManager;
    public final NPListener listener;
    public final NXToyLocaleManager localeManager;
    public final NXPPolicy policy;
    public final NPListener secondListener;

    public NXPAdMessagePolicyListener(NXPPolicyManager policyManager, NPListener listener, NXToyLocaleManager localeManager, NXPPolicy policy, NPListener secondListener) {
        this.policyManager = policyManager;
        this.listener = listener;
        this.localeManager = localeManager;
        this.policy = policy;
        this.secondListener = secondListener;
    }

    @Override
    public void onResult(NXToyResult result) {
        // The captured objects are passed back unchanged along with the result, so the policy
        // manager decides how both listeners are used.
        policyManager.handleAdMessagePolicyResult(listener, localeManager, policy, secondListener, result);
    }
}
