package kr.co.callalin.npaccount.listener;

import android.app.Activity;

/**
 * Told what the user does on the closing (ending) banner: quits the game (onExit), taps a banner
 * that hands data to the game (onBannerClick) or stays (onDismissBanner).
 */
public interface NPEndingBannerListener {
    void onExit(Activity activity);

    void onBannerClick(Activity activity, String landInfo);

    void onDismissBanner();
}
