package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;

/**
 * Receives the game meta info of several users.
 */
public interface NXPGameMetaInfoListListener {
    void onResult(NXPGameMetaInfoListResult result);
}
