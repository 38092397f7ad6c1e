package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.policy.result.NPNexonOpenApiPolicyResult;

/**
 * Receives whether the user consents to the open-API policy.
 */
public interface NPGetNexonOpenApiPolicyListener {

    void onResult(NPNexonOpenApiPolicyResult result);
}
