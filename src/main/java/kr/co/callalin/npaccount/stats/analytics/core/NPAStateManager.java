package kr.co.callalin.npaccount.stats.analytics.core;

/**
 * Initialization state: 0 before, 1 while initializing, -1 failed, 2 ready.
 */
public class NPAStateManager {

    private static final NPAStateManager INSTANCE = new NPAStateManager();

    private volatile int currentState = 0;

    public static NPAStateManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentState(int state) {
        currentState = state;
    }

    public boolean isReadyState() {
        return currentState == 2;
    }
}
