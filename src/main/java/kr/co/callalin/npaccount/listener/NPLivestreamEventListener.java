package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.livestream.result.NPLivestreamEventResult;

/**
 * Receives a livestream event.
 */
public interface NPLivestreamEventListener {
    void onResult(NPLivestreamEventResult result);
}
