package kr.co.callalin.npaccount.maintenance;

/**
 * Maintenance of the service or a game server, handed to the game. Times are epoch milliseconds.
 */
public class NXPToyServiceMaintenanceData {
    private final int  category;
    private final int  detailType;
    private final long startTime;
    private final long finishTime;

    public NXPToyServiceMaintenanceData(int category, int detailType, long startTime, long finishTime) {
        this.category = category;
        this.detailType = detailType;
        this.startTime = startTime;
        this.finishTime = finishTime;
    }

    public int getCategory() {
        return category;
    }

    public int getDetailType() {
        return detailType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getFinishTime() {
        return finishTime;
    }
}
