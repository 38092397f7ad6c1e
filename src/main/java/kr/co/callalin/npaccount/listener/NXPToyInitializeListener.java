package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;

/**
 * Receives the result of SDK initialization (enterToy).
 */
public interface NXPToyInitializeListener {
    void onResult(NXPToyInitialInfoResult result);
}
