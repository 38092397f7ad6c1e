package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;

/**
 * Receives the game security token.
 */
public interface NXPGetNgsmTokenListener {
    void onResult(NXPGetNgsmTokenResult result);
}
