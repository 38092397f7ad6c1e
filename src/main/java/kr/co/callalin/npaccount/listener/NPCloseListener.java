package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * Told when a screen of the SDK closes; the result names the screen.
 */
public interface NPCloseListener {
    void onClose(NXToyCloseResult result);
}
