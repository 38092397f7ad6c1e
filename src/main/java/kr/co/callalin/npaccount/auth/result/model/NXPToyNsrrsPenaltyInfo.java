package kr.co.callalin.npaccount.auth.result.model;

/**
 * Penalty of a blocked user, handed to the game with a failed initialization.
 */
public class NXPToyNsrrsPenaltyInfo {
    private final int type;

    public NXPToyNsrrsPenaltyInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
