package kr.co.callalin.npaccount.stats.analytics.feature.inputevent;

import android.content.Context;

/**
 * Screen orientation and the activity on screen, for the system snapshot.
 */
public class NPADisplayEventInfo {

    private static final NPADisplayEventInfo INSTANCE = new NPADisplayEventInfo();

    private boolean touchEventOn = true;
    private int orientation;
    private String currentScreen;

    public static NPADisplayEventInfo getInstance() {
        return INSTANCE;
    }

    public void loadOrientation(Context context) {
        orientation = context.getResources().getConfiguration().orientation;
    }

    public int getOrientation() { return orientation; }
    public String getCurrentScreen() { return currentScreen; }
    public void setCurrentScreen(String currentScreen) { this.currentScreen = currentScreen; }
    public boolean isTouchEventOn() { return touchEventOn; }
    public void setTouchEventOn(boolean touchEventOn) { this.touchEventOn = touchEventOn; }
}
