// Stand-in for Google Play Games Services v2 (play-services-games-v2), which is not served: only the members the SDK calls.
package com.google.android.gms.games.stats;

/** The user's play statistics. */
public class PlayerStats {
    private final int sessions;

    public PlayerStats(int sessions) {
        this.sessions = sessions;
    }

    public float getAverageSessionLength() { return 0f; }
    public int getDaysSinceLastPlayed() { return 0; }
    public int getNumberOfPurchases() { return 0; }
    public int getNumberOfSessions() { return sessions; }
    public float getSessionPercentile() { return -1f; }
    public float getSpendPercentile() { return -1f; }
}
