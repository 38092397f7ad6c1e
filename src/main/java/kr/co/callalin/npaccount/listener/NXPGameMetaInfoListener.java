package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;

/**
 * Receives the result of storing game meta info.
 */
public interface NXPGameMetaInfoListener {
    void onResult(NXPGameMetaInfoResult result);
}
