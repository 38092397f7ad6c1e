package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.eve.result.NXPEveResult;

/**
 * Receives what became of an event page.
 */
public interface NXPEveListener {
    void onResult(NXPEveResult result);
}
