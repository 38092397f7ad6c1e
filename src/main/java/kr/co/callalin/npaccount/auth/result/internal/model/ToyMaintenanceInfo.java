package kr.co.callalin.npaccount.auth.result.internal.model;

/**
 * Maintenance info as the server sends it; times are epoch milliseconds.
 */
public class ToyMaintenanceInfo {
    public int  category;
    public int  detailType;
    public long startTime;
    public long finishTime;
}
