package kr.co.callalin.npaccount.stats.analytics.feature.sensorevent;

/**
 * The manifest switch for device sensor collection.
 */
public class NPASensorInfo {

    private static final NPASensorInfo INSTANCE = new NPASensorInfo();

    private boolean sensorCollectionOn = true;

    public static NPASensorInfo getInstance() {
        return INSTANCE;
    }

    public boolean isSensorCollectionOn() { return sensorCollectionOn; }
    public void setSensorCollectionOn(boolean sensorCollectionOn) { this.sensorCollectionOn = sensorCollectionOn; }
}
