package kr.co.callalin.android.sns.google;

/**
 * One achievement of the game as the player stands with it; the steps are kept for incremental achievements only.
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
