package kr.co.callalin.npaccount.auth.result.internal.model;

/**
 * Penalty info as the server sends it.
 */
public class NsrrsPenaltyInfo {
    public int type;
}
