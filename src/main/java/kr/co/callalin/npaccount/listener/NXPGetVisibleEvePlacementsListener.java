package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXPGetVisibleEvePlacementsResult;

/**
 * Receives which of the asked placements have an event page to show.
 */
public interface NXPGetVisibleEvePlacementsListener {
    void onResult(NXPGetVisibleEvePlacementsResult result);
}
