package kr.co.callalin.npaccount.listener;

import android.app.Activity;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Told what becomes of a full-screen banner: no banner to show (onFailed), a META banner tapped
 * (onBannerClick with its landInfo) and the banner screen closed (onDismissBanner).
 */
public interface NPBannerListener {
    void onFailed(NXToyResult result);

    void onBannerClick(Activity activity, String landInfo);

    void onDismissBanner();
}
