package kr.co.callalin.npaccount.stats.analytics.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.stats.analytics.NPAUserInfo;
import kr.co.callalin.npaccount.stats.analytics.feature.systemsnapshot.NPASystemInfo;

/**
 * Values shared by every log: ids, counters, the log server and the fields set through the API.
 */
public class NPALogInfo {

    private static final NPALogInfo INSTANCE = new NPALogInfo();

    private String serviceId;
    private String toyVersion;
    private String logServer;
    private long currentLogKey;
    private int devLogLevel = 3;
    private boolean timeSync = false;
    private long sequenceNo = 0;
    private final Map<String, Long> typeSequenceNo = new HashMap<>();

    private final Map<String, Object> gameClientInfo = new ConcurrentHashMap<>();
    private final Map<String, Object> systemInfo = new ConcurrentHashMap<>();
    private final Map<String, Object> extraCommonFields = new ConcurrentHashMap<>();
    private final Map<String, Object> commonBodyInfo = new ConcurrentHashMap<>();
    private final Map<String, Object> userExtraInfo = new ConcurrentHashMap<>();
    private final Map<String, Object> infoUser = new ConcurrentHashMap<>();
    private NPAUserInfo userInfo;

    public static NPALogInfo getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Map<String, Object> clientInfo) {
        gameClientInfo.clear();
        if (clientInfo != null) {
            gameClientInfo.putAll(clientInfo);
        }
    }

    public void loadSystemInfo() {
        systemInfo.clear();
        systemInfo.putAll(NPASystemInfo.getInstance().getHeaderInfo());
    }

    public synchronized long nextSequenceNo() {
        return ++sequenceNo;
    }

    public synchronized long nextTypeSequenceNo(String type) {
        Long next = typeSequenceNo.containsKey(type) ? typeSequenceNo.get(type) + 1 : 1L;
        typeSequenceNo.put(type, next);
        return next;
    }

    public String getServiceId() { return serviceId; }
    public void setServiceId(String serviceId) { this.serviceId = serviceId; }
    public String getToyVersion() { return toyVersion; }
    public void setToyVersion(String toyVersion) { this.toyVersion = toyVersion; }
    public String getLogServer() { return logServer; }
    public void setLogServer(String logServer) { this.logServer = logServer; }
    public long getCurrentLogKey() { return currentLogKey; }
    public void setCurrentLogKey(long currentLogKey) { this.currentLogKey = currentLogKey; }
    public int getDevLogLevel() { return devLogLevel; }
    public void setDevLogLevel(int devLogLevel) { this.devLogLevel = devLogLevel; }
    public boolean isTimeSync() { return timeSync; }
    public NPAUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(NPAUserInfo userInfo) { this.userInfo = userInfo; }

    public Map<String, Object> getGameClientInfo() { return gameClientInfo; }
    public Map<String, Object> getSystemInfo() { return systemInfo; }
    /** Common header fields set by setExtraCommonField. */
    public Map<String, Object> getExtraCommonFields() { return extraCommonFields; }
    /** Body fields merged into every log, e.g. the game state. */
    public Map<String, Object> getCommonBodyInfo() { return commonBodyInfo; }
    public Map<String, Object> getUserExtraInfo() { return userExtraInfo; }
    /** Values set by assignInfoUser. */
    public Map<String, Object> getInfoUser() { return infoUser; }
}
