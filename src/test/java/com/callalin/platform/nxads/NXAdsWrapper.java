// Stand-in for the optional ad-attribution SDK's wrapper, which a game may bundle; the example game bundles this one.
package com.callalin.platform.nxads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The wrapper's static calls as NXPNXAds looks them up by reflection; it keeps what it was told, in order. */
public final class NXAdsWrapper {
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private NXAdsWrapper() {
    }

    public static void setUserID(String userId) {
        calls.add("setUserID " + userId);
    }

    public static void trackingEvent(Context context, String eventName) {
        calls.add("trackingEvent " + eventName);
    }

    public static void trackingPurchase(Context context, String productId, double price, String currencyCode, String stampId) {
        calls.add("trackingPurchase " + productId + " " + price + " " + currencyCode + " " + stampId);
    }

    /** What the wrapper was told since the last call of this, in order. */
    public static List<String> takeCalls() {
        synchronized (calls) {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }
}
